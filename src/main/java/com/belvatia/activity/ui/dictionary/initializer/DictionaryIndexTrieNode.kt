package com.belvatia.activity.ui.dictionary.initializer

import com.belvatia.activity.data.model.entity.DictionaryIndex

/**
 * Children are keyed by one character of the syllable. zi holds the characters of the syllable
 * that ends at this node.
 */
class DictionaryIndexTrieNode(var zi: ArrayList<DictionaryIndex.Zi> = arrayListOf(), val children: HashMap<Char, DictionaryIndexTrieNode> = hashMapOf()) {

    /**
     * Equality compares the whole subtree, recursing through children.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is DictionaryIndexTrieNode) return false
        if (zi != other.zi) return false
        if (children != other.children) return false

        return true
    }

    override fun hashCode(): Int {
        return zi.hashCode() * 31 + children.hashCode()
    }

    override fun toString(): String {
        return "DictionaryIndexTrieNode(zi=$zi, children=$children)"
    }


}
