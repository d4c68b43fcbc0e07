/*
 * Catalog view contract for IndexCommonAdapter character sections.
 */
package com.belvatia.activity.ui.index.character

import com.belvatia.activity.ui.index.base.CatalogView

interface CharacterView : CatalogView<IndexCommonAdapter.IndexCommonSection, IndexCommonAdapter>
