/*
 * Tree node whose child list is built on first request and which sets each child's parent field as
 * it is added or removed. Only nodes that implement ICompoundTreeNode get a real list; others
 * answer with an empty list. Lazy list variants fill themselves through populate() on first read,
 * and invalidate() discards the list so the next getChildren() builds a fresh one.
 */
package org.jallerex.utils.swing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jallerex.utils.lang.CollectionUtils;
import org.jallerex.utils.lang.ListDecorator;

public class CompoundTreeNode<T extends SimpleTreeNode> extends SimpleTreeNode<T> {
	protected List<T> children;
		
	protected abstract class LazyListImpl extends ListImpl {
		private boolean populated;

		public LazyListImpl(ArrayList list) {
			super(list);
		}

		@Override
		public int size() {
			// The flag is set before populate() so that reads made from inside populate() do not
			// start it again. Only size, iterator and get trigger population.
			if (!populated) {
				populated = true;
				populate();
			}

			return super.size();
		}

		@Override
		public Iterator<T> iterator() {
			if (!populated) {
				populated = true;
				populate();
			}
			return super.iterator();
		}

		@Override
		public T get(int index) {
			if (!populated) {
				populated = true;
				populate();
			}
			return super.get(index);
		}

		protected abstract void populate();
		
		public boolean isPopulated() {
			return populated;
		}

	}

	protected class ListImpl extends ListDecorator<T> {
		public ListImpl(ArrayList list) {
			super(list);
		}

		@Override
		public void add(int index, T element) {
			element.parent = CompoundTreeNode.this;
			super.add(index, element);
		}

		@Override
		public boolean add(T element) {
			element.parent = CompoundTreeNode.this;
			return super.add(element);
		}

		@Override
		public T remove(int index) {
			T element = (T) super.remove(index);
			element.parent = null;
			return element;
		}

		@Override
		public boolean remove(Object o) {
			boolean removed = super.remove(o);
			if (removed) {
				((T) o).parent = null;
			}
			return removed;
		}

		@Override
		public boolean addAll(Collection<? extends T> c) {
			// Bulk adds are refused, so every child goes through add and gets its parent set.
			throw new UnsupportedOperationException();
		}
	}

	protected abstract class ListImplNonEmpty extends LazyListImpl {
		public ListImplNonEmpty(ArrayList list) {
			super(list);
		}

		@Override
		public boolean isEmpty() {
			// Reports non-empty without populating, so an emptiness check never loads the
			// children.
			return false;
		}
	}
	
	protected List<T> createChildrenList() {
		if (this instanceof ICompoundTreeNode)
			return createListImpl();
		else
			return null;
	}

	protected List<T> createListImpl() {
		return new ListImpl(new ArrayList<T>());
	}
	
	public CompoundTreeNode() {
		super();
	}

	public CompoundTreeNode(T parent) {
		super(parent);
	}

	public boolean isInitialized() {
		if (children != null)
			return true;

		return false;
	}

	public void invalidate() {
		children = null;
	}
	
	@Override
	public List<? extends T> getChildren() {
		if (children == null) {
			children = createChildrenList();
			
			// Nothing is cached in this case, so each call checks again.
			if (children == null)
				return Collections.emptyList();
		}

		return children;
	}

	public Iterable<T> getChildrenClosure(boolean reflexive) {
		return CollectionUtils.closureIterable((T) this, new CollectionUtils.Transformer<T, Iterable<T>>() {
			public Iterable<T> transform(T value) {
				return (Iterable) value.getChildren();
			}
		}, reflexive);
	}
}
