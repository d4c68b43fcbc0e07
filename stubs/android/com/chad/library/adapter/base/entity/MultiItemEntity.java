// Stand-in for BRVAH 2.x (com.chad.library.adapter.base) entity.MultiItemEntity: a row of a
// BaseMultiItemQuickAdapter names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
