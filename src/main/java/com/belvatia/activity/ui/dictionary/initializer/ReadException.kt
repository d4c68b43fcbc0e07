/*
 * IOException that wraps a failure to load local dictionary data, for crash reporting.
 */
package com.belvatia.activity.ui.dictionary.initializer

import java.io.IOException

class ReadException(throwable: Throwable): IOException("读取本地字典文件失败!", throwable)
