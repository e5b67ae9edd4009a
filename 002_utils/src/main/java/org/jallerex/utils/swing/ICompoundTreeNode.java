package org.jallerex.utils.swing;

/**
 * Marks a CompoundTreeNode that has children; nodes without it report none.
 */
public interface ICompoundTreeNode {
}
