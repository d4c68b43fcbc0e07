/*
 * IOException that wraps a failed dictionary upgrade import, sent to crash reporting.
 */
package com.belvatia.activity.ui.dictionary.initializer

import java.io.IOException

class UpgradeException(throwable: Throwable): IOException("升级字典文件失败!", throwable)
