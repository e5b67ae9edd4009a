/*
 * Static helpers for building, reshaping and querying Java collections, plus lazy views over them.
 * Builders such as createList, construct* and addTo*Map copy data at once into new lists, arrays,
 * maps and sets. The transform, filter, reverse, unique, flatten, concatenated and closure helpers
 * instead return wrappers that read their source only when iterated, so they see the source as it
 * is at that moment. Several iterators here read one element ahead: the constructor fetches a
 * first value, next returns the held value and fetches the following one, and hasNext tests
 * whether the held value is non-null. The merge methods walk two sorted sequences in step and
 * report each element to a caller-supplied callback.
 */
package org.jallerex.utils.lang;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeSet;

import org.jallerex.utils.algorithms.DefaultComparator;

public class CollectionUtils
{
  /**
   * Stateful filter that accepts the first value it sees and after that only a value strictly
   * greater than every value it accepted before. Combined with select, which returns the last
   * accepted element, it yields the maximum: 3, 5, 5, 2 gives true, true, false, false, so the
   * earlier 5 wins a tie. Use a fresh instance for each pass.
   */
  public static class Max<T extends Comparable<T>> implements Filter<T>
  {
    private T max;

    public boolean matches(T value)
    {
      if (max == null)
      {
        max = value;
        return true;
      }
      if (value.compareTo(max) > 0)
      {
        max = value;
        return true;
      }
      return false;
    }
  }

  /**
   * Mirror of Max: it accepts the first value and then only values strictly below the smallest
   * accepted so far, so 4, 2, 2, 7 gives true, true, false, false.
   */
  public static class Min<T extends Comparable<T>> implements Filter<T>
  {
    private T min;

    public boolean matches(T value)
    {
      if (min == null)
      {
        min = value;
        return true;
      }
      if (value.compareTo(min) < 0)
      {
        min = value;
        return true;
      }
      return false;
    }
  }

  /**
   * Drains the iterator into a new ArrayList and leaves the iterator exhausted.
   */
  public static <V> ArrayList<V> createList(Iterator<V> iter)
  {
    ArrayList<V> list = new ArrayList<V>();
    while (iter.hasNext())
    {
      list.add(iter.next());
    }
    return list;
  }

  /**
   * Returns a fixed-size list over an array filled from col, so set writes into that array and
   * never reaches col, while add and remove throw as with any Arrays.asList result.
   */
  public static <V> List<V> createCopy(Collection<V> col)
  {
    return Arrays.asList(col.toArray((V[]) new Object[col.size()]));
  }

  /**
   * Fixed-size list over col.toArray(); later changes to col are not seen through it.
   */
  public static <V> List<V> createList(Collection<V> col)
  {
    Object[] array = (Object[]) col.toArray();
    return Arrays.<V> asList((V[]) array);
  }

  public static <V> ArrayList<V> createList(Iterable<V> iterable)
  {
    return createList(iterable.iterator());
  }

  public static <V> void addAll(Collection<V> dest, Iterable<V> iterable)
  {
    for (V v : iterable)
    {
      dest.add(v);
    }
  }

  /**
   * Materialises the iterable first so that the array can be created with the exact size and with
   * runtime component type type by reflection; callers can then store it as a real V[].
   */
  public static <V> V[] createArray(Iterable<V> iterable, Class<V> type)
  {
    ArrayList<V> list = createList(iterable.iterator());
    Object[] array = (Object[]) Array.newInstance(type, list.size());
    return list.toArray((V[]) array);
  }

  public static <V> ArrayList<V> createList(Enumeration<V> enm)
  {
    ArrayList<V> list = new ArrayList<V>();
    while (enm.hasMoreElements())
    {
      list.add(enm.nextElement());
    }
    return list;
  }

  /**
   * Counts by consuming the enumeration, which is empty afterwards.
   */
  public static int getSize(Enumeration<?> enm)
  {
    int size = 0;
    while (enm.hasMoreElements())
    {
      enm.nextElement();
      ++size;
    }
    return size;
  }

  /**
   * Counts by iterating, so it always costs a full pass, even for collections that know their
   * size.
   */
  public static int getSize(Iterable<?> it)
  {
    int size = 0;
    for (Object o : it)
    {
      ++size;
    }
    return size;
  }

  /**
   * Copies the items into a growable ArrayList, which, unlike Arrays.asList, supports add and
   * remove.
   */
  public static <V> ArrayList<V> createList(V... items)
  {
    ArrayList<V> list = new ArrayList<V>(items.length);
    for (int i = 0; i < items.length; i++)
    {
      list.add(items[i]);
    }
    return list;
  }

  /**
   * Returns a fixed-size list over a copy of the collection's elements in reverse order; the
   * collection itself is not reordered.
   */
  public static <V> List<V> createReversedList(Collection<V> collection)
  {
    Object[] array = collection.toArray();
    ArrayUtils.reverseInPlace(array);
    return Arrays.<V> asList((V[]) array);
  }

  /**
   * Copies the iterable into a list first, because reversal needs every element before it can
   * return the first one.
   */
  public static <V> List<V> reverse(Iterable<V> it)
  {
    return createReversedList(createList(it));
  }

  public static <V> Iterable<V> reverse(V[] array)
  {
    return reverse(Arrays.asList(array));
  }

  /**
   * Live reverse view: each iterator() call starts a ListIterator at list.size() and walks
   * backwards, and remove deletes from the underlying list.
   */
  public static <V> Iterable<V> reverse(final List<V> list)
  {
    return new Iterable<V>()
    {
      public Iterator<V> iterator()
      {
        final ListIterator<V> it = list.listIterator(list.size());
        return new Iterator<V>()
        {
          public boolean hasNext()
          {
            return it.hasPrevious();
          }

          public V next()
          {
            return it.previous();
          }

          public void remove()
          {
            it.remove();
          }

        };
      }
    };
  }

  /**
   * Swaps the direction of it, so next and hasNext map to previous and hasPrevious and back.
   * nextIndex and previousIndex return the wrapped iterator's indices unchanged, so they still
   * count from the start of the list, not from the reversed end.
   */
  public static <V> ListIterator<V> reverse(final ListIterator<V> it)
  {
    return new ListIterator<V>()
    {
      public boolean hasNext()
      {
        return it.hasPrevious();
      }

      public V next()
      {
        return it.previous();
      }

      public void remove()
      {
        it.remove();
      }

      public boolean hasPrevious()
      {
        return it.hasNext();
      }

      public V previous()
      {
        return it.next();
      }

      public int nextIndex()
      {
        return it.previousIndex();
      }

      public int previousIndex()
      {
        return it.nextIndex();
      }

      public void set(V value)
      {
        it.set(value);
      }

      public void add(V value)
      {
        it.add(value);
      }
    };
  }

  /**
   * Passes the source size so that dest grows once through ensureCapacity instead of step by step.
   */
  public static <V> void append(ArrayList<V> dest, Collection<V> source)
  {
    append(dest, source.iterator(), source.size());
  }

  public static <V> void append(Collection<V> dest, Iterator<V> source)
  {
    while (source.hasNext())
    {
      dest.add(source.next());
    }
  }

  public static <V> void append(Collection<V> dest, Iterable<V> source)
  {
    append(dest, source.iterator());
  }

  /**
   * sourceSize is only a capacity hint; every element the iterator yields is added, whether there
   * are more or fewer than that.
   */
  public static <V> void append(ArrayList<V> dest, Iterator<V> source, int sourceSize)
  {
    dest.ensureCapacity(dest.size() + sourceSize);
    while (source.hasNext())
    {
      dest.add(source.next());
    }
  }

  public static <V> void append(ArrayList<V> dest, V[] array)
  {
    dest.ensureCapacity(dest.size() + array.length);
    for (int i = 0; i < array.length; i++)
    {
      dest.add(array[i]);
    }
  }

  /**
   * Multimap insert: the first time a key is seen it creates and stores an empty list, then
   * appends the value, so duplicate values under one key are kept in insertion order.
   */
  public static <K, V> void addToArrayListMap(Map<K, ArrayList<V>> map, K key, V value)
  {
    ArrayList<V> list = map.get(key);
    if (list == null)
    {
      list = new ArrayList<V>();
      map.put(key, list);
    }
    list.add(value);
  }

  /**
   * Inverts a multimap into dest: source {a=[1,2], b=[2]} gives 1=[a] and 2=[a,b], and the order
   * inside each list follows source's entry order. Lists already in dest are appended to, not
   * replaced.
   */
  public static <K, V> void createInverseArrayListMap(Map<K, ArrayList<V>> source, Map<V, ArrayList<K>> dest)
  {
    for (Map.Entry<K, ArrayList<V>> entry : source.entrySet())
    {
      for (V value : entry.getValue())
      {
        addToArrayListMap(dest, value, entry.getKey());
      }
    }
  }

  /**
   * Bulk variant of addToArrayListMap; an empty values collection still creates the key's empty
   * list.
   */
  public static <K, V> void addToArrayListMapAll(Map<K, ArrayList<V>> map, K key, Collection<V> values)
  {
    ArrayList<V> list = map.get(key);
    if (list == null)
    {
      list = new ArrayList<V>();
      map.put(key, list);
    }
    list.addAll(values);
  }

  /**
   * Two-level map: key1 selects, creating it if needed, an inner Hashtable in which key2 is set to
   * value, replacing any earlier value for that pair. Hashtable rejects a null key2 or value with
   * NullPointerException.
   */
  public static <K1, K2, V> void addToHashtableMap(Map<K1, Hashtable<K2, V>> map, K1 key1, K2 key2, V value)
  {
    Hashtable<K2, V> hash = map.get(key1);
    if (hash == null)
    {
      hash = new Hashtable<K2, V>();
      map.put(key1, hash);
    }
    hash.put(key2, value);
  }

  /**
   * Per-key LinkedList that keeps insertion order through addLast.
   */
  public static <K, V> void addToLinkedListMap(Map<K, LinkedList<V>> map, K key, V value)
  {
    LinkedList<V> list = map.get(key);
    if (list == null)
    {
      list = new LinkedList<V>();
      map.put(key, list);
    }
    list.addLast(value);
  }

  /**
   * Per-key HashSet, so adding the same value again under one key has no effect.
   */
  public static <K, V> void addToHashSetMap(Map<K, HashSet<V>> map, K key, V value)
  {
    HashSet<V> set = map.get(key);
    if (set == null)
    {
      set = new HashSet<V>();
      map.put(key, set);
    }
    set.add(value);
  }

  /**
   * Per-key LinkedHashSet, which drops duplicates and keeps first-insertion order.
   */
  public static <K, V> void addToLinkedSetMap(Map<K, LinkedHashSet<V>> map, K key, V value)
  {
    LinkedHashSet<V> set = map.get(key);
    if (set == null)
    {
      set = new LinkedHashSet<V>();
      map.put(key, set);
    }
    set.add(value);
  }

  /**
   * Per-key TreeSet with natural ordering, so the values under one key must be mutually Comparable
   * or add throws ClassCastException.
   */
  public static <K, V> void addToTreeSetMap(Map<K, TreeSet<V>> map, K key, V value)
  {
    TreeSet<V> set = map.get(key);
    if (set == null)
    {
      set = new TreeSet<V>();
      map.put(key, set);
    }
    set.add(value);
  }

  /**
   * Bulk variant; an empty values collection still creates the key's set.
   */
  public static <K, V> void addToTreeSetMapAll(Map<K, TreeSet<V>> map, K key, Collection<V> values)
  {
    TreeSet<V> set = map.get(key);
    if (set == null)
    {
      set = new TreeSet<V>();
      map.put(key, set);
    }
    set.addAll(values);
  }

  /**
   * Lazy mapping iterator: each next() applies view to the source's following element at that
   * moment, with no caching, so the transformer runs once per element per pass. Removal is not
   * supported.
   */
  final private static class TransformingIterator<S, D> implements Iterator<D>
  {
    private final Iterator<S> iterator;

    private final Transformer<S, D> view;

    TransformingIterator(Iterator<S> iterator, Transformer<S, D> view)
    {
      this.iterator = iterator;
      this.view = view;
    }

    public boolean hasNext()
    {
      return iterator.hasNext();
    }

    public D next()
    {
      return view.transform(iterator.next());
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Each iterator() call starts a fresh source iterator, so this view can be looped as often as
   * the source can.
   */
  final private static class TransformingIterable<S, D> implements Iterable<D>
  {
    private final Iterable<S> source;

    private final Transformer<S, D> view;

    TransformingIterable(Iterable<S> source, Transformer<S, D> view)
    {
      this.source = source;
      this.view = view;
    }

    public Iterator<D> iterator()
    {
      return new TransformingIterator<S, D>(source.iterator(), view);
    }
  }

  /**
   * Read-only collection view whose size is the source's size and whose contents are computed
   * during iteration. AbstractCollection builds contains and toArray from these two methods, so
   * contains transforms elements one by one until it finds a match.
   */
  final private static class TransformingCollection<S, D> extends AbstractCollection<D>
  {
    private final Collection<S> source;

    private final Transformer<S, D> view;

    TransformingCollection(Collection<S> source, Transformer<S, D> view)
    {
      this.source = source;
      this.view = view;
    }

    @Override
    public Iterator<D> iterator()
    {
      return new TransformingCollectionIterator<S, D>(source.iterator(), view);
    }

    @Override
    public int size()
    {
      return source.size();
    }
  }

  /**
   * Same lazy mapping as TransformingIterator, used by the collection view.
   */
  final private static class TransformingCollectionIterator<S, D> implements Iterator<D>
  {
    private final Iterator<S> iterator;

    private final Transformer<S, D> view;

    TransformingCollectionIterator(Iterator<S> iterator, Transformer<S, D> view)
    {
      this.iterator = iterator;
      this.view = view;
    }

    public boolean hasNext()
    {
      return iterator.hasNext();
    }

    public D next()
    {
      return view.transform(iterator.next());
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Random-access view: get(i) transforms source.get(i) on every call, so repeated reads run the
   * transformer again. add and set are not overridden and so throw UnsupportedOperationException,
   * as in AbstractList.
   */
  final private static class TransformingList<S, D> extends AbstractList<D>
  {
    private final List<S> source;

    private final Transformer<S, D> view;

    TransformingList(List<S> source, Transformer<S, D> view)
    {
      this.source = source;
      this.view = view;
    }

    @Override
    public Iterator<D> iterator()
    {
      return new TransformingListIterator<S, D>(source.iterator(), view);
    }

    @Override
    public int size()
    {
      return source.size();
    }

    @Override
    public D get(int index)
    {
      return view.transform(source.get(index));
    }
  }

  final private static class TransformingListIterator<S, D> implements Iterator<D>
  {
    private final Iterator<S> iterator;

    private final Transformer<S, D> view;

    TransformingListIterator(Iterator<S> iterator, Transformer<S, D> view)
    {
      this.iterator = iterator;
      this.view = view;
    }

    public boolean hasNext()
    {
      return iterator.hasNext();
    }

    public D next()
    {
      return view.transform(iterator.next());
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Single-method mapping from S to D, used by the transform, closure and cartesian helpers.
   */
  public static interface Transformer<S, D>
  {
    public D transform(S source);
  }

  /**
   * Filter that accepts every value.
   */
  public static class PassingFilter<X> implements Filter<X>
  {
    public boolean matches(X x)
    {
      return true;
    }
  }

  /**
   * Wraps the array in a fixed-size list view, so filtering reads the array at iteration time.
   */
  public static <V> Iterable<V> filter(V[] source, Filter<V> filter)
  {
    return filter(Arrays.asList(source), filter);
  }

  /**
   * A null filter returns source itself instead of a wrapper.
   */
  public static <V> Iterable<V> filter(Iterable<V> source, Filter<V> filter)
  {
    if (filter == null)
    {
      return source;
    }
    return new FilteredIterable<V>(source, filter);
  }

  /**
   * Predicate used by filter and select; implementations such as Max and Min keep state between
   * calls.
   */
  public static interface Filter<X>
  {
    public boolean matches(X x);
  }

  /**
   * Reads one element ahead: next holds the following accepted element, found in the constructor
   * and again after each next(). A null in next doubles as the end marker, so a matching null
   * element stops the iteration, and next() past the end returns null instead of throwing.
   */
  private static class FilteredIterator<V> implements Iterator<V>
  {
    private Filter<V> filter;

    private V next;

    private final Iterator<V> iterator;

    FilteredIterator(Iterator<V> iterator, Filter<V> filter)
    {
      this.iterator = iterator;
      this.filter = filter;
      next = findNext();
    }

    public boolean hasNext()
    {
      if (next != null)
      {
        return true;
      }
      return false;
    }

    /**
     * Advances the source until an element passes the filter. The filter is called exactly once
     * per source element, which matters for stateful filters such as Max.
     */
    private V findNext()
    {
      while (iterator.hasNext())
      {
        V next = iterator.next();
        if (filter.matches(next))
        {
          return next;
        }
      }
      return null;
    }

    public V next()
    {
      V value = next;
      next = findNext();
      return value;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Each iterator() starts a new source iterator but reuses the same filter instance, so a
   * stateful filter carries its state from one pass to the next.
   */
  private static class FilteredIterable<V> implements Iterable<V>
  {
    private final Iterable<V> source;

    private final Filter<V> filter;

    FilteredIterable(Iterable<V> source, Filter<V> filter)
    {
      this.source = source;
      this.filter = filter;
    }

    public Iterator<V> iterator()
    {
      return new FilteredIterator<V>(source.iterator(), filter);
    }
  }

  /**
   * Yields the elements of each inner iterable in turn and skips empty ones. Unlike the
   * null-checking iterators here, it marks the end with the hasNext flag, so null elements inside
   * the inner iterables are passed through.
   */
  private static class FlatteningIterator<V> implements Iterator<V>
  {
    private Iterator<? extends Iterable<? extends V>> outer;

    private Iterator<? extends V> inner;

    private boolean hasNext;

    private V next;

    public FlatteningIterator(Iterator<? extends Iterable<? extends V>> outer)
    {
      this.outer = outer;
      next = findNext();
    }

    /**
     * Continues the current inner iterator if it has more; otherwise it pulls outer iterables
     * until one is non-empty. hasNext is set to true up front and cleared only when outer runs
     * out.
     */
    private V findNext()
    {
      hasNext = true;
      if (inner != null && inner.hasNext())
      {
        return inner.next();
      }
      next = null;
      while (outer.hasNext())
      {
        inner = outer.next().iterator();
        if (inner.hasNext())
        {
          return inner.next();
        }
      }
      hasNext = false;
      return null;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    public boolean hasNext()
    {
      return hasNext;
    }

    public V next()
    {
      V next = this.next;
      this.next = findNext();
      return next;
    }

  }

  /**
   * Single-pass iterator over the elements of every list, in collection order; flattenCollections
   * and flattenLinkedLists do the same for their element types.
   */
  public static <V> Iterator<V> flattenArrayLists(Collection<ArrayList<V>> collection)
  {
    return new FlatteningIterator<V>(collection.iterator());
  }

  public static <V> Iterator<V> flattenCollections(Collection<Collection<V>> collection)
  {
    return new FlatteningIterator<V>(collection.iterator());
  }

  public static <V> Iterator<V> flattenLinkedLists(Collection<LinkedList<V>> collection)
  {
    return new FlatteningIterator<V>(collection.iterator());
  }

  /**
   * Lazy depth-first, pre-order walk of everything reachable from root through children; reflexive
   * decides whether root itself is yielded. Each iterator() call starts over from root.
   */
  public static <C> Iterable<C> closureIterable(final C root, final Transformer<C, Iterable<C>> children,
      final boolean reflexive)
  {
    return new Iterable<C>()
    {
      public Iterator<C> iterator()
      {
        return new ClosureIterator<C>(root, reflexive, children);
      }
    };
  }

  /**
   * The stack holds nodes still to be yielded, and popping a node pushes its children, so a node's
   * whole subtree comes before its next sibling. There is no visited set: a node reachable by two
   * paths is yielded once per path, and the children relation must be acyclic for the walk to end.
   */
  private static class ClosureIterator<C> implements Iterator<C>
  {
    private Transformer<C, Iterable<C>> transformer;

    private C next;

    private Stack<C> stack = new Stack<C>();

    public ClosureIterator(C root, boolean reflexive, Transformer<C, Iterable<C>> transformer)
    {
      this.transformer = transformer;
      if (reflexive)
      {
        stack.push(root);
      }
      else
      {
        pushChildren(root);
      }
      next = findNext();
    }

    /**
     * Reverses the children with addFirst before pushing so that the first child lands on top:
     * children [a, b] become [b, a], b is pushed and then a, and a is popped first.
     */
    private void pushChildren(C root)
    {
      LinkedList<C> children = new LinkedList<C>();
      for (C child : transformer.transform(root))
      {
        children.addFirst(child);
      }
      for (C child : children)
      {
        stack.push(child);
      }
    }

    public boolean hasNext()
    {
      if (next != null)
      {
        return true;
      }
      return false;
    }

    public C next()
    {
      C next = this.next;
      this.next = findNext();
      return next;
    }

    /**
     * The popped node is expanded at once, so its children are computed when it becomes the held
     * next value, before the caller receives it.
     */
    private C findNext()
    {
      if (stack.isEmpty())
      {
        return null;
      }
      C top = stack.pop();
      pushChildren(top);
      return top;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Adapts an iterator for use in for-each loops. Every iterator() call returns the same iterator
   * object, so a second loop sees only what the first left unconsumed.
   */
  public static class OneTimeIterable<V> implements Iterable<V>
  {
    private Iterator<V> iterator;

    public OneTimeIterable(Iterator<V> iterator)
    {
      this.iterator = iterator;
    }

    public Iterator<V> iterator()
    {
      return iterator;
    }
  }

  public static <V> Iterable<V> oneTimeIterable(Iterator<V> iterator)
  {
    return new OneTimeIterable<V>(iterator);
  }

  /**
   * Single-use: the outer iterator is taken here, not per loop, and OneTimeIterable hands back
   * that same iterator each time.
   */
  public static <V> Iterable<V> flattenIterables(Iterable<Iterable<V>> collection)
  {
    return new OneTimeIterable<V>(new FlatteningIterator<V>(collection.iterator()));
  }

  public static <V> Iterable<V> flattenArrayListIterables(Iterable<ArrayList<V>> collection)
  {
    return new OneTimeIterable<V>(new FlatteningIterator<V>(collection.iterator()));
  }

  public static <V> Iterable<V> flattenLinkedListIterables(Iterable<LinkedList<V>> collection)
  {
    return new OneTimeIterable<V>(new FlatteningIterator<V>(collection.iterator()));
  }

  public static <V> Iterable<V> flattenCollectionIterables(Iterable<Collection<V>> collection)
  {
    return new OneTimeIterable<V>(new FlatteningIterator<V>(collection.iterator()));
  }

  /**
   * Chains the iterables in argument order; null elements are kept because FlatteningIterator ends
   * on its flag, not on a null.
   */
  public static <V> Iterator<V> concatenatedCollectionIterator(Iterable<? extends V>... collections)
  {
    return new FlatteningIterator<V>(Arrays.asList(collections).iterator());
  }

  /**
   * Read-only concatenation view. size is computed on its first call and cached, so later growth
   * or shrinkage of the parts does not change it, while contains and iteration read the parts
   * live.
   */
  public static <V> Collection<V> concatenatedCollection(Collection<V>...collections)
  {
    return new AbstractCollection<V>()
    {
      private Integer size;

      @Override
      public int size()
      {
        if (size == null)
        {
          size = 0;
          for (Collection<V> l : collections)
          {
            size += l.size();
          }
        }
        return size;
      }

      @Override
      public boolean contains(Object o)
      {
        for (Collection<V> c : collections)
        {
          if (c.contains(o))
          {
            return true;
          }
        }
        return false;
      }

      @Override
      public Iterator<V> iterator()
      {
        return concatenatedCollectionIterable(collections).iterator();
      }
    };
  }

  /**
   * Read-only list view of the lists placed end to end. get walks the parts, subtracting their
   * sizes: with sizes 3 and 2, get(4) skips the first list (4 >= 3, so index becomes 1) and
   * returns lists[1].get(1). size is cached on its first call, as in concatenatedCollection.
   */
  public static <V> List<V> concatenatedList(List<V>...lists)
  {
    return new AbstractList<V>()
    {
      private Integer size;

      @Override
      public V get(int index)
      {
        int listIndex = 0;
        // An index at or past the total runs beyond the last part and throws
        // ArrayIndexOutOfBoundsException.
        while (index >= lists[listIndex].size())
        {
          index -= lists[listIndex].size();
          ++listIndex;
        }
        return lists[listIndex].get(index);
      }

      @Override
      public int size()
      {
        if (size == null)
        {
          size = 0;
          for (List<V> l : lists)
          {
            size += l.size();
          }
        }
        return size;
      }
    };
  }

  /**
   * Reusable, unlike the flatten*Iterables helpers: each iterator() builds a fresh concatenated
   * iterator.
   */
  public static <V> Iterable<V> concatenatedCollectionIterable(final Iterable<? extends V>... iterables)
  {
    return new Iterable<V>()
    {
      public Iterator<V> iterator()
      {
        return concatenatedCollectionIterator(iterables);
      }
    };
  }

  /**
   * Enumerates every combination of one element from each iterable, like an odometer with position
   * 0 changing fastest: [a, b] and [x, y] give the combinator (a,x), (b,x), (a,y), (b,y). The same
   * values array is refilled before each combinator call, so a combinator that keeps the array
   * must copy it. A null combinator result ends the iteration.
   */
  private static class CartesianIterator<V, C> implements Iterator<C>
  {
    private C value;

    private V[] values;

    private Iterator<V>[] index;

    private Iterable<V>[] iterables;

    private Transformer<V[], C> combinator;

    /**
     * Every index entry starts null, so the first increment fills each position with its first
     * element and returns false; that false is ignored here and the starting combination is
     * transformed directly.
     */
    @SuppressWarnings("unchecked")
    public CartesianIterator(Transformer<V[], C> combinator, Class<V> valueClass, Iterable<V>[] iterables)
    {
      this.iterables = iterables;
      this.combinator = combinator;
      index = new Iterator[iterables.length];
      values = (V[]) Array.newInstance(valueClass, iterables.length);
      increment();
      value = combinator.transform(values);
    }

    private C findNext()
    {
      if (!increment())
      {
        return null;
      }
      return combinator.transform(values);
    }

    public boolean hasNext()
    {
      if (value != null)
      {
        return true;
      }
      return false;
    }

    public C next()
    {
      C value = this.value;
      this.value = findNext();
      return value;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    /**
     * Advances the lowest position that still has elements and returns true. Each exhausted
     * position passed on the way is restarted with a fresh iterator and its first element, which
     * carries into the next position. When every position wraps around it returns false, and
     * findNext turns that into the end of iteration.
     */
    private boolean increment()
    {
      for (int i = 0; i < index.length; i++)
      {
        if (index[i] != null && index[i].hasNext())
        {
          values[i] = index[i].next();
          return true;
        }
        index[i] = iterables[i].iterator();
        if (!index[i].hasNext())
        {
          index[i] = iterables[i].iterator();
        }
        values[i] = index[i].next();
      }
      return false;
    }
  }

  /**
   * Single-use result, because the iterator is built once here and wrapped in OneTimeIterable.
   * clazz gives the runtime type of the values array handed to combinator.
   */
  public static <V, C> Iterable<C> cartesianProductIterable(final Transformer<V[], C> combinator,
      final Class<V> clazz, final Iterable<V>... iterables)
  {
    return new OneTimeIterable<C>(new CartesianIterator<V, C>(combinator, clazz, iterables));
  }

  /**
   * A missing key and a missing value both give false.
   */
  public static <K, V> boolean setHashContains(Map<K, HashSet<V>> map, K key, V value)
  {
    HashSet<V> set = map.get(key);
    if (set == null)
    {
      return false;
    }
    return set.contains(value);
  }

  /**
   * Pairs keys[i] with objects[i] for each index of keys, so objects must be at least as long as
   * keys, and any extra objects are ignored. A later duplicate key overwrites the earlier value.
   */
  public static <K, V> Hashtable<K, V> constructHashtable(K[] keys, V[] objects)
  {
    Hashtable<K, V> table = new Hashtable<K, V>();
    for (int i = 0; i < keys.length; i++)
    {
      table.put(keys[i], objects[i]);
    }
    return table;
  }

  /**
   * Each argument is a two-element array {key, value}; elements past the second are ignored.
   */
  public static <V> Hashtable<V, V> constructHashtable(V[]... pairs)
  {
    Hashtable<V, V> table = new Hashtable<V, V>();
    for (V[] pair : pairs)
    {
      table.put(pair[0], pair[1]);
    }
    return table;
  }

  /**
   * Reads the arguments as alternating key and value: ("a", "1", "b", "2") gives a=1 and b=2.
   */
  public static <T> Hashtable<T, T> constructHashtable(T... keysAndValues)
  {
    Hashtable<T, T> table = new Hashtable<T, T>();
    for (int i = 0; i < keysAndValues.length; i += 2)
    {
      table.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return table;
  }

  /**
   * Same pairing as constructHashtable(K[], V[]), but it keeps insertion order and accepts null
   * keys and values.
   */
  public static <K, V> LinkedHashMap<K, V> constructLinkedHashMap(K[] keys, V[] objects)
  {
    LinkedHashMap<K, V> table = new LinkedHashMap<K, V>();
    for (int i = 0; i < keys.length; i++)
    {
      table.put(keys[i], objects[i]);
    }
    return table;
  }

  /**
   * The list's size bounds the loop, so objects must be at least that long.
   */
  public static <K, V> Hashtable<K, V> constructHashtable(List<K> keys, V[] objects)
  {
    Hashtable<K, V> table = new Hashtable<K, V>();
    for (int i = 0; i < keys.size(); i++)
    {
      table.put(keys.get(i), objects[i]);
    }
    return table;
  }

  /**
   * Duplicates among objects collapse into one entry.
   */
  public static <V> HashSet<V> constructHashSet(V... objects)
  {
    HashSet<V> set = new HashSet<V>();
    for (int i = 0; i < objects.length; i++)
    {
      set.add(objects[i]);
    }
    return set;
  }

  /**
   * Read-only wrapper over a HashSet created here, so the returned set cannot be changed through
   * any other reference.
   */
  public static <V> Set<V> constructUnmodifiableHashSet(V[] objects)
  {
    return Collections.<V> unmodifiableSet(constructHashSet(objects));
  }

  public static <V> int indexOf(Collection<V> col, V value)
  {
    return indexOf(col.iterator(), value);
  }

  /**
   * Returns the 0-based position of the first element whose equals accepts value, or -1 when none
   * does. The iterator is left just past the match, or exhausted.
   */
  public static <V> int indexOf(Iterator<V> it, V value)
  {
    int i = 0;
    while (it.hasNext())
    {
      Object o = it.next();
      if (o.equals(value))
      {
        return i;
      }
      ++i;
    }
    return -1;
  }

  /**
   * Copies the elements of a that b contains into a new HashSet. Neither input is changed, and b's
   * contains decides membership.
   */
  public static <V> Set<V> intersect(Set<? extends V> a, Set<? extends V> b)
  {
    HashSet<V> result = new HashSet<V>();
    for (V element : a)
    {
      if (b.contains(element))
      {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * New HashSet of the elements of sa that sb does not contain; both inputs stay unchanged.
   */
  public static <V> HashSet<V> substract(Set<V> sa, Set<V> sb)
  {
    HashSet<V> result = new HashSet<V>();
    for (V element : sa)
    {
      if (!sb.contains(element))
      {
        result.add(element);
      }
    }
    return result;
  }

  /**
   * Reaches index by stepping the iterator index+1 times. An out-of-range index fails with
   * whatever the iterator's next() throws past the end.
   */
  public static <V> V get(Collection<V> collection, int index)
  {
    Iterator<V> iterator = collection.iterator();
    int i = 0;
    while (i < index)
    {
      ++i;
      iterator.next();
    }
    return iterator.next();
  }

  public static <K> int increment(Map<K, Integer> map, K key)
  {
    return increment(map, key, 1);
  }

  /**
   * Adds amount to the stored count, treating a missing key as 0, and returns the new total. An
   * amount of 0 only reads and creates no entry: on an empty map increment(m, k, 0) returns 0 and
   * m stays empty, while increment(m, k, 2) stores and returns 2.
   */
  public static <K> int increment(Map<K, Integer> map, K key, int amount)
  {
    Integer old = map.get(key);
    if (amount == 0)
    {
      return (old != null ? old : 0);
    }
    int value = (old != null ? old + amount : amount);
    map.put(key, value);
    return value;
  }

  /**
   * Double version with the same rules; an amount of 0 reads without writing.
   */
  public static <K> double incrementDouble(Map<K, Double> map, K key, double amount)
  {
    Double old = map.get(key);
    if (amount == 0)
    {
      return (old != null ? old : 0);
    }
    double value = (old != null ? old + amount : amount);
    map.put(key, value);
    return value;
  }

  /**
   * Callbacks from merge: appendFirst or appendSecond for a value found in only one sequence, and
   * merge for equal values, each call carrying the value's position in its own sequence.
   */
  public static interface Merger<V extends Comparable<V>, E extends Exception> {
    public void appendFirst(int index, V value) throws E;

    public void appendSecond(int index, V value) throws E;

    public void merge(int index1, V value1, int index2, V value2) throws E;
  }

  public static <V extends Comparable<V>, E extends Exception> void merge(V[] seq1, V[] seq2,
      Merger<V, E> merger) throws E
  {
    merge(Arrays.asList(seq1), Arrays.asList(seq2), merger);
  }

  public static <V extends Comparable<V>, E extends Exception> void merge(Iterable<V> seq1, Iterable<V> seq2,
      Merger<V, E> merger) throws E
  {
    merge(seq1.iterator(), seq2.iterator(), merger);
  }

  /**
   * Walks two ascending sequences in step, comparing their current heads. [1, 3] and [3, 4] give
   * appendFirst(0, 1), merge(1, 3, 0, 3), appendSecond(1, 4). Equal runs pair off one to one: [2,
   * 2] with [2] gives merge(0, 2, 0, 2) and then appendFirst(1, 2). null stands for an exhausted
   * side, so a null element ends that side early.
   */
  public static <V extends Comparable<V>, E extends Exception> void merge(Iterator<V> i1, Iterator<V> i2,
      Merger<V, E> merger) throws E
  {
    V v1 = null;
    V v2 = null;
    if (i1.hasNext())
    {
      v1 = i1.next();
    }
    if (i2.hasNext())
    {
      v2 = i2.next();
    }
    int index1 = 0;
    int index2 = 0;
    // The loop runs until both sides are exhausted; the outer else drains whichever side remains.
    while (v1 != null || v2 != null)
    {
      if (v1 != null && v2 != null)
      {
        int c = v1.compareTo(v2);
        if (c < 0)
        {
          merger.appendFirst(index1++, v1);
          v1 = null;
          if (i1.hasNext())
          {
            v1 = i1.next();
          }
        }
        else if (c > 0)
        {
          merger.appendSecond(index2++, v2);
          v2 = null;
          if (i2.hasNext())
          {
            v2 = i2.next();
          }
        }
        else
        {
          merger.merge(index1++, v1, index2++, v2);
          v1 = v2 = null;
          if (i1.hasNext())
          {
            v1 = i1.next();
          }
          if (i2.hasNext())
          {
            v2 = i2.next();
          }
        }
      }
      else
      {
        if (v1 != null)
        {
          merger.appendFirst(index1++, v1);
          v1 = null;
          if (i1.hasNext())
          {
            v1 = i1.next();
          }
        }
        else if (v2 != null)
        {
          merger.appendSecond(index2++, v2);
          v2 = null;
          if (i2.hasNext())
          {
            v2 = i2.next();
          }
        }
      }
    }
  }

  public static interface MergerInt<E extends Exception> {
    public void appendFirst(int index, int value) throws E;

    public void appendSecond(int index, int value) throws E;

    public void merge(int index1, int index2, int value) throws E;
  }

  /**
   * Same walk over ascending int arrays, using indices instead of null checks; MergerInt.merge
   * takes both indices before the shared value. {1, 4} and {4} give appendFirst(0, 1) and then
   * merge(1, 0, 4).
   */
  public static <E extends Exception> void merge(int[] a1, int[] a2, MergerInt<E> merger) throws E
  {
    int index1 = 0;
    int index2 = 0;
    while (index1 < a1.length || index2 < a2.length)
    {
      if (index1 < a1.length && index2 < a2.length)
      {
        int v1 = a1[index1];
        int v2 = a2[index2];
        if (v1 < v2)
        {
          merger.appendFirst(index1, v1);
          ++index1;
        }
        else if (v1 > v2)
        {
          merger.appendSecond(index2, v2);
          ++index2;
        }
        else
        {
          merger.merge(index1++, index2++, v1);
        }
      }
      else if (index1 < a1.length)
      {
        merger.appendFirst(index1, a1[index1++]);
      }
      else if (index2 < a2.length)
      {
        merger.appendSecond(index2, a2[index2++]);
      }
    }
  }

  /**
   * Base for read-ahead iterators: subclasses implement getNext and return null when exhausted;
   * hasNext tests the held value and next swaps in a new one.
   */
  public static abstract class SimpleIterator<V> implements Iterator<V>
  {
    protected V value;

    /**
     * Calls getNext before subclass constructors and field initializers have run, so a getNext
     * that relies on subclass fields needs the int constructor instead.
     */
    protected SimpleIterator()
    {
      value = getNext();
    }

    // does not fetch the first value; subclasses set it themselves
    protected SimpleIterator(int i)
    {
    }

    protected abstract V getNext();

    public boolean hasNext()
    {
      if (value != null)
      {
        return true;
      }
      return false;
    }

    public V next()
    {
      V value = this.value;
      this.value = getNext();
      return value;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Requires the list sorted ascending by compareTo and returns the index of an equal element or
   * -1. On [1, 3, 5, 7], 7 checks mid 2, then range 2..4 with mid 3, and returns 3; 4 checks mid
   * 2, then 0..2 with mid 1, then returns -1 because mid+1 is not below hi.
   */
  public static <V extends Comparable<V>> int binarySearch(List<V> list, V value)
  {
    if (list.isEmpty())
    {
      return -1;
    }
    return binarySearch(list, value, 0, list.size());
  }

  private static <V extends Comparable<V>> int binarySearch(List<V> list, V value, int lo, int hi)
  {
    // hi is exclusive
    // lo is inclusive
    int mid = (lo + hi) / 2;
    V midv = list.get(mid);
    int c = value.compareTo(midv);
    if (c == 0)
    {
      return mid;
    }
    if (c < 0)
    {
      return (lo < mid ? binarySearch(list, value, lo, mid) : -1);
    }
    return (mid + 1 < hi ? binarySearch(list, value, mid, hi) : -1);
  }

  /**
   * Requires list sorted ascending. For {1, 3, 5}: 0.5 gives 0 and 6 gives 3; 4 searches 1..2,
   * moves past mid 1 because 4 > 3, and returns 2.
   */
  public static int getHighestLower(double[] list, double value)
  {
    // returns the first index i such that value <= list[i],
    // .length if value is greater than all list values, and -1 for an empty list
    if (list.length == 0)
    {
      return -1;
    }
    // These two boundary checks let the recursive search assume the answer lies in 1..length-1.
    if (value <= list[0])
    {
      return 0;
    }
    if (value > list[list.length - 1])
    {
      return list.length;
    }
    return getHighestLower(list, value, 1, list.length - 1);
  }

  /**
   * Narrows an inclusive range that always contains the answer: it keeps mid when value <=
   * list[mid] and drops it otherwise, ending with lo == hi at the first element not below value.
   */
  private static int getHighestLower(double[] list, double value, int lo, int hi)
  {
    // hi is inclusive
    // lo is inclusive
    if (lo == hi)
    {
      return lo;
    }
    int mid = (lo + hi) / 2;
    double midv = list[mid];
    if (value <= midv)
    {
      return getHighestLower(list, value, lo, mid);
    }
    else
    {
      return getHighestLower(list, value, mid + 1, hi);
    }
  }

  public static int getHighestLower(long[] list, long value)
  {
    // same contract as the double[] version
    if (list.length == 0)
    {
      return -1;
    }
    if (value <= list[0])
    {
      return 0;
    }
    if (value > list[list.length - 1])
    {
      return list.length;
    }
    return getHighestLower(list, value, 1, list.length - 1);
  }

  private static int getHighestLower(long[] list, long value, int lo, int hi)
  {
    // hi is inclusive
    // lo is inclusive
    if (lo == hi)
    {
      return lo;
    }
    int mid = (lo + hi) / 2;
    long midv = list[mid];
    if (value <= midv)
    {
      return getHighestLower(list, value, lo, mid);
    }
    else
    {
      return getHighestLower(list, value, mid + 1, hi);
    }
  }

  /**
   * Shared empty sorted map, typed as raw Map so that emptySortedMap can cast it to any key and
   * value types; put throws UnsupportedOperationException through AbstractMap.
   */
  public final static Map EMPTY_SORTED_MAP = new EmptySortedMap();

  public static final <K, V> SortedMap<K, V> emptySortedMap()
  {
    return (SortedMap<K, V>) EMPTY_SORTED_MAP;
  }

  /**
   * Every query answers as empty. subMap, headMap and tailMap return this same instance for any
   * bounds, while firstKey and lastKey throw NoSuchElementException, as SortedMap requires for an
   * empty map. equals matches any empty Map, and hashCode 0 agrees with the Map hash of no
   * entries.
   */
  private static class EmptySortedMap extends AbstractMap<Object, Object> implements SortedMap<Object, Object>
  {
    public int size()
    {
      return 0;
    }

    public boolean isEmpty()
    {
      return true;
    }

    public boolean containsKey(Object key)
    {
      return false;
    }

    public boolean containsValue(Object value)
    {
      return false;
    }

    public Object get(Object key)
    {
      return null;
    }

    public Set<Object> keySet()
    {
      return Collections.<Object> emptySet();
    }

    public Collection<Object> values()
    {
      return Collections.emptySet();
    }

    public Set<Map.Entry<Object, Object>> entrySet()
    {
      return Collections.<Map.Entry<Object, Object>> emptySet();
    }

    @Override
    public boolean equals(Object o)
    {
      if (o instanceof Map && ((Map) o).size() == 0)
      {
        return true;
      }
      return false;
    }

    @Override
    public int hashCode()
    {
      return 0;
    }

    public Comparator<? super Object> comparator()
    {
      return null;
    }

    public SortedMap<Object, Object> subMap(Object fromKey, Object toKey)
    {
      return this;
    }

    public SortedMap<Object, Object> headMap(Object toKey)
    {
      return this;
    }

    public SortedMap<Object, Object> tailMap(Object fromKey)
    {
      return this;
    }

    public Object firstKey()
    {
      throw new NoSuchElementException();
    }

    public Object lastKey()
    {
      throw new NoSuchElementException();
    }
  }

  /**
   * Each method locks on the wrapper object before it delegates to inner. iterator() holds the
   * lock only while creating the iterator, so callers must hold the wrapper's lock themselves
   * while iterating, and direct use of inner bypasses the lock.
   */
  public static <T> Queue<T> synchronizedQueue(final Queue<T> inner)
  {
    return new Queue<T>()
    {
      public synchronized boolean add(T o)
      {
        return inner.add(o);
      }

      public synchronized boolean addAll(Collection<? extends T> c)
      {
        return inner.addAll(c);
      }

      public synchronized void clear()
      {
        inner.clear();
      }

      public synchronized boolean contains(Object o)
      {
        return inner.contains(o);
      }

      public synchronized boolean containsAll(Collection<?> c)
      {
        return inner.containsAll(c);
      }

      public synchronized T element()
      {
        return inner.element();
      }

      @Override
      public synchronized boolean equals(Object o)
      {
        return inner.equals(o);
      }

      @Override
      public synchronized int hashCode()
      {
        return inner.hashCode();
      }

      public synchronized boolean isEmpty()
      {
        return inner.isEmpty();
      }

      public synchronized Iterator<T> iterator()
      {
        return inner.iterator();
      }

      public synchronized boolean offer(T o)
      {
        return inner.offer(o);
      }

      public synchronized T peek()
      {
        return inner.peek();
      }

      public synchronized T poll()
      {
        return inner.poll();
      }

      public synchronized T remove()
      {
        return inner.remove();
      }

      public synchronized boolean remove(Object o)
      {
        return inner.remove(o);
      }

      public synchronized boolean removeAll(Collection<?> c)
      {
        return inner.removeAll(c);
      }

      public synchronized boolean retainAll(Collection<?> c)
      {
        return inner.retainAll(c);
      }

      public synchronized int size()
      {
        return inner.size();
      }

      public synchronized Object[] toArray()
      {
        return inner.toArray();
      }

      // This T shadows the queue's element type, because Collection.toArray(T[]) declares its own
      // type parameter.
      public synchronized <T> T[] toArray(T[] a)
      {
        return inner.toArray(a);
      }
    };
  }

  /**
   * Returns a live read-only view; nothing is transformed until iteration.
   */
  public static <S, D> Collection<D> transform(Collection<S> source, Transformer<S, D> view)
  {
    return new TransformingCollection<S, D>(source, view);
  }

  /**
   * Eager: transforms each element once into a new array whose runtime component type is clazz, so
   * a result not assignable to clazz throws ArrayStoreException.
   */
  public static <S, D> D[] transformArray(S[] source, Transformer<S, D> view, Class<? extends D> clazz)
  {
    D[] dest = (D[]) Array.newInstance(clazz, source.length);
    for (int i = 0; i < source.length; i++)
    {
      dest[i] = view.transform(source[i]);
    }
    return dest;
  }

  /**
   * The array is sized from source.size() before iterating, so source must not change in the
   * meantime.
   */
  public static <S, D> D[] transformArray(Collection<S> source, Transformer<S, D> view, Class<? extends D> clazz)
  {
    D[] dest = (D[]) Array.newInstance(clazz, source.size());
    int i = 0;
    Iterator<S> it = source.iterator();
    while (it.hasNext())
    {
      dest[i] = view.transform(it.next());
      i++;
    }
    return dest;
  }

  /**
   * Each Integer result is unboxed, so a null from view throws NullPointerException.
   */
  public static <S> int[] transformToIntArray(S[] source, Transformer<S, Integer> view)
  {
    int[] dest = (int[]) Array.newInstance(int.class, source.length);
    for (int i = 0; i < source.length; i++)
    {
      dest[i] = view.transform(source[i]);
    }
    return dest;
  }

  /**
   * The result array takes src's runtime component type, so every transformed value must fit it; a
   * String[] src can hold only Strings.
   */
  public static <T> T[] transformArray(T[] src, Transformer<T,T> vintables)
  {
    T[] dest = (T[]) Array.newInstance(src.getClass().getComponentType(), src.length);
    for (int i = 0; i < src.length; i++)
    {
      dest[i] = vintables.transform(src[i]);
    }
    return dest;
  }

  public static <S, D> List<D> transform(List<S> source, Transformer<S, D> view)
  {
    return new TransformingList<S, D>(source, view);
  }

  /**
   * Single-pass: the wrap in oneTimeIterable only lets this reuse the Iterable view, and the
   * returned iterator consumes source.
   */
  public static <S, D> Iterator<D> transform(Iterator<S> source, Transformer<S, D> view)
  {
    return transform(oneTimeIterable(source), view).iterator();
  }

  public static <S, D> Iterable<D> transform(Iterable<S> source, Transformer<S, D> view)
  {
    return new TransformingIterable<S, D>(source, view);
  }

  /**
   * Reads the array through a fixed-size list view, so writes to the array after this call are
   * visible.
   */
  public static <S, D> List<D> transform(S[] source, Transformer<S, D> view)
  {
    return transform(Arrays.asList(source), view);
  }

  /**
   * Lazy view that yields each distinct element once, in first-seen order, judged by equals and
   * hashCode; each pass starts with an empty visited set.
   */
  public static <T> Iterable<T> unique(Iterable<T> source)
  {
    return new UniqueIterable<T>(source);
  }

  /**
   * visited grows by one entry per distinct element, so memory rises with the number of distinct
   * values seen. A null element ends the iteration, because null is the end marker.
   */
  private static class UniqueIterator<T> implements Iterator<T>
  {
    HashSet visited;

    Iterator<T> iterator;

    T next;

    UniqueIterator(Iterable<T> source)
    {
      visited = new HashSet();
      iterator = source.iterator();
      next = findNext();
    }

    private T findNext()
    {
      T n;
      do
      {
        if (!iterator.hasNext())
        {
          return null;
        }
        n = iterator.next();
      }
      while (visited.contains(n));
      visited.add(n);
      return n;
    }

    public boolean hasNext()
    {
      if (next != null)
      {
        return true;
      }
      return false;
    }

    public T next()
    {
      T next = this.next;
      this.next = findNext();
      return next;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }

  private static class UniqueIterable<T> implements Iterable<T>
  {
    private final Iterable<T> source;

    UniqueIterable(Iterable<T> source)
    {
      this.source = source;
    }

    public Iterator<T> iterator()
    {
      return new UniqueIterator<T>(source);
    }
  }

  /**
   * Linear scan that returns on the first element DefaultComparator.equal matches with key.
   */
  public static <C> boolean contains(Iterable<C> iterable, C key)
  {
    for (C v : iterable)
    {
      if (DefaultComparator.equal(v, key))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Recursively copies ArrayList, Hashtable and LinkedHashMap. Each is cloned shallowly, and then
   * its elements or map values are replaced by their own deep clones, while map keys stay shared.
   * PublicCloneable objects supply their own clone, Object[] goes to ArrayUtils.deepClone, and
   * anything else, including other collection types, is returned as it is.
   */
  public static <T> T deepClone(T o)
  {
    if (o instanceof ArrayList)
    {
      ArrayList c = (ArrayList) o;
      c = (ArrayList) c.clone();
      for (int i = 0; i < c.size(); i++)
      {
        c.set(i, deepClone(c.get(i)));
      }
      return (T) c;
    }
    else if (o instanceof Hashtable)
    {
      Hashtable c = (Hashtable) o;
      c = (Hashtable) c.clone();
      // setValue acts on the clone's own entries, because clone gives the table its own structure,
      // so the original's values stay untouched.
      for (Map.Entry e : (Iterable<Map.Entry>) c.entrySet())
      {
        e.setValue(deepClone(e.getValue()));
      }
      return (T) c;
    }
    else if (o instanceof LinkedHashMap)
    {
      LinkedHashMap c = (LinkedHashMap) o;
      c = (LinkedHashMap) c.clone();
      for (Map.Entry e : (Iterable<Map.Entry>) c.entrySet())
      {
        e.setValue(deepClone(e.getValue()));
      }
      return (T) c;
    }
    else if (o instanceof PublicCloneable)
    {
      return (T) ((PublicCloneable) o).clone();
    }
    else if (o instanceof Object[])
    {
      return (T) ArrayUtils.deepClone((Object[])o);
    }
    else
    {
      return o;
    }
  }

  /**
   * Returns the last element selector accepts, or null if it accepts none. The whole iterable is
   * always scanned, which is what lets stateful filters such as Max end on the extreme value.
   */
  public static <T> T select(Iterable<T> iterable, Filter<T> selector)
  {
    T ret = null;
    for (T x : iterable)
    {
      if (selector.matches(x))
      {
        ret = x;
      }
    }
    return ret;
  }

  /**
   * Unmapped keys map to themselves. A key explicitly mapped to null returns null, because
   * containsKey is checked rather than the value.
   */
  public static <T> T maybeMap(T key, Map<T, T> map)
  {
    return (map.containsKey(key) ? map.get(key) : key);
  }
}
