/*
 * Catalog presenter contract fixed to unit data and section rows.
 */
package com.belvatia.activity.ui.index.character

import com.belvatia.activity.data.model.tools.IndexCommonUnitBean
import com.belvatia.activity.ui.index.base.CatalogPresenter

interface CharacterPresenter : CatalogPresenter<IndexCommonUnitBean.Data, IndexCommonAdapter.IndexCommonSection>
