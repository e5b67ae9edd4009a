package org.jallerex.utils.swing;

/**
 * One component that both shows and edits a cell.
 */
public interface RendererEditorComponent extends TableRendererComponent, EditorComponent {
}
