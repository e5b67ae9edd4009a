/*
 * Handles drag-and-drop onto a DragDropTree. Each dragOver stores the mouse location and asks
 * processDrop whether a drop would work. It then shows the returned drop position or rejects the
 * drag, and may start a one-second timer that expands the node under the mouse. drop reuses the
 * stored location and the drag source given by setDragSource, calls processDrop with drop true,
 * and calls afterDrop on the tree when a result comes back. Subclasses choose what is allowed by
 * overriding the model-level processDrop overloads, which return null here and so reject
 * everything.
 */
package org.jallerex.utils.swing;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class DropListener extends DropTargetAdapter {

	/**
	 * Last drag location from dragOver; getDestPath and drop read this rather than the event's own
	 * location.
	 */
	protected Point location;
	protected Object dragSource;
	Point oldLocation;
	/**
	 * Fires once, 1000 ms after start, to expand expandPath; dragOver stops it whenever the mouse
	 * moves.
	 */
	Timer expandTimer = new Timer(1000, new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			onTimerFired();
		}
	});
	TreePath expandPath;
	DragDropTree dropTree;

	public DropListener() {
		expandTimer.setRepeats(false);
	}
	
	protected TreePath getDestPath(ITreeDndEvent e) {
		TreePath destPath = e.getDropTree().getPathForLocation(location.x, location.y);
		return destPath;
	}

	/**
	 * Answer from processDrop: the DnD action to accept and where to show the drop marker;
	 * ACTION_NONE rejects the drag.
	 */
	public static class ProcessDropResult { 
		public int action = DnDConstants.ACTION_NONE;
		public DropPosition pos = null;
		public ProcessDropResult() {}
		public ProcessDropResult(DropPosition pos) {
			this.pos = pos;
		}
		public ProcessDropResult(int action, DropPosition pos) {
			this.action = action;
			this.pos = pos;
		}
		@Override
		public String toString() {
			// For example a move result prints as "move " followed by the position.
			return getActionString() + " " + pos; 
		}
		private String getActionString() {
			switch (action) {
			case DnDConstants.ACTION_NONE:
				return "none";
			case DnDConstants.ACTION_COPY:
				return "copy";
			case DnDConstants.ACTION_MOVE:
				return "move";
			}
			return "?";
		}
	}

	protected Class<?> getElementClass() {
		return Object.class;
	}
	
	/**
	 * Returns null when no tree row lies under the stored location or no drag source is set.
	 * Otherwise it picks the array or single-object overload from the source's runtime type and
	 * passes the row bounds and location as a DropPosition.
	 */
	protected ProcessDropResult processDrop(ITreeDndEvent dtde, boolean drop, int dropAction, Point mousePosition) {
		
		TreePath destPath = getDestPath(dtde);
		if (destPath == null)
			return null;
		Object destObject = destPath.getLastPathComponent();
		
		Object dragSource = this.dragSource;
		
		if (dragSource == null)
			return null;

		Rectangle bounds = dtde.getDropTree().getPathBounds(destPath);
		
		if (dragSource instanceof Object[]) {
			return 
				processDrop(dtde.getDropTree().getModel(), destObject, (Object[])dragSource, 
						dropAction, drop, new DropPosition(bounds, location, destPath));
		} else {
			return 
				processDrop(dtde.getDropTree().getModel(), destObject, dragSource, 
						dropAction, drop, new DropPosition(bounds, location, destPath));
		}
	}
	
	protected ProcessDropResult processDrop(TreeModel model, Object destObject, Object[] dragSource, 
			int dropAction, boolean drop, DropPosition position) {
		return null;
	}

	protected ProcessDropResult processDrop(TreeModel model, Object destObject, Object dragSource, 
			int dropAction, boolean drop, DropPosition position) {
		return null;
	}
	
	@Override
	public void dragExit(DropTargetEvent dte) {
		// Clears the marker and hint and stops any pending expansion, so leaving the tree leaves
		// no drop state behind.
		DragDropTree tree = new SwingTreeDndEvent(dte).getDropTree();
		if (tree != null) {
			tree.setDropPosition(null);
			tree.resetHint();
		}
		expandTimer.stop();
		expandPath = null;
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		drop(new SwingTreeDndEvent(dtde));
	}

	public void drop(ITreeDndEvent dtde) {
		// Without a prior dragOver no drop is processed. dropComplete reports success only when
		// processDrop returned a result.
		ProcessDropResult result = location != null ? processDrop(dtde, true, dtde.getDropAction(), null) : null;
		// afterDrop gets the same drag source that processDrop just handled.
		if (result != null) {
			DragDropTree tree = dtde.getDropTree();
			tree.afterDrop(dragSource);
		}
		dtde.getDropTree().setDropPosition(null);
		
		dtde.dropComplete(result != null);
		expandTimer.stop();
		expandPath = null;
		// Clearing oldLocation stops the next drag from comparing against this drag's last
		// position.
		oldLocation = null;
	}

	private void onTimerFired() {
		// The path and tree may have changed since the timer started; it expands whatever dragOver
		// last stored.
		if (expandPath != null && dropTree != null)
			dropTree.expandPath(expandPath);
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		dragOver(new SwingTreeDndEvent(dtde));
	}

	public void dragOver(ITreeDndEvent dtde) {
		dropTree = dtde.getDropTree();
		if (dropTree == null) 
			return;
		
		//get location 
		location = dtde.getLocation();
		// The timer only restarts on movement while it is running: holding still keeps it going,
		// and any new location stops it until a later dragOver starts it again.
		if (expandTimer.isRunning() && !location.equals(oldLocation)) {
			expandTimer.stop();
			oldLocation = location;
		}
		
		//get drop position
		expandPath = null; //reset expand path
		ProcessDropResult result = processDrop(dtde,false,dtde.getDropAction(),dtde.getLocation());
		// A null result and ACTION_NONE are both treated as a rejection, which also removes the
		// marker and hint.
		if (result == null || result.action == DnDConstants.ACTION_NONE) {
			dropTree.setDropPosition(null);
			dropTree.resetHint();
			dtde.acceptDrag(DnDConstants.ACTION_NONE);
		} else {
			dropTree.setDropPosition(result.pos);
			// In the accept branch the row under the mouse becomes the expansion candidate.
			expandPath = dropTree.getPathForLocation(location.x, location.y);
			dtde.acceptDrag(result.action);
		}
		
		//run timer
		if (expandPath != null && result.pos.getPosition() == DropPosition.Position.INSIDE &&
				!expandTimer.isRunning() && !dropTree.isExpanded(expandPath))
			expandTimer.start();
	}

	/**
	 * Must be called before dragging over the tree; without a source processDrop returns null and
	 * every drag is rejected.
	 */
	void setDragSource(Object dragSource) {
		this.dragSource = dragSource;
	}
	
	public Object getDragSource() {
		return dragSource;
	}

	protected TreePath getDestPath(DragDropTree tree) {
		TreePath destPath = tree.getPathForLocation(location.x, location.y);
		return destPath;
	}
}
