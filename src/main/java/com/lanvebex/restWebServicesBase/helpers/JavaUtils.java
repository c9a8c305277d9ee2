/*
 * General helpers for collections, optionals, streams and futures; most return new mutable copies
 * and leave their arguments unchanged. The map merges share mergeTakeReplacement, so a later value
 * replaces an earlier one for the same key. cloneMap deep-copies values through Java serialization
 * via cloneMapValue, and it logs failures rather than throwing them. The two blocking helpers wrap
 * a call in a ForkJoinPool.ManagedBlocker, so a pool worker that blocks can be compensated by
 * another thread; they print failures instead of throwing them.
 */
package com.lanvebex.restWebServicesBase.helpers;

import com.lanvebex.restWebServicesBase.ExceptionUtilBase;
import com.lanvebex.restWebServicesBase.LogContext;
import com.lanvebex.restWebServicesBase.helpers.tuples.Tuple2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JavaUtils {

    @SafeVarargs
    public static final <T> T min(Comparator<T> comp, T... seq) {
        // Empty input throws NoSuchElementException, and a null element throws
        // NullPointerException from List.of.
        return Collections.min(List.of(seq), comp);
    }

    /**
     * @param iterable
     * @return Empty {@link Optional} if null iterable
     */
    public static <E> Optional<E> getFirstElementSafe(Iterable<E> iterable) {
        // A null first element also yields an empty Optional, so callers cannot tell it apart from
        // an empty or null iterable.
        var res = Optional.<E>empty();
        if (iterable != null) {
            var itr = iterable.iterator();
            if (itr.hasNext()) {
                res = Optional.ofNullable(itr.next());
            }
        }
        return res;
    }

    /**
     * @param list
     * @return the value of the default supplier if the list is empty
     */
    @SuppressWarnings("null")
    public static <E> E getLastElementOrDefault(List<E> list, Supplier<E> defaultSupplier) {
        final int len = list.size();
        // The supplier is called only for an empty list. A null list throws NullPointerException.
        return len > 0 ? list.get(len - 1)
                : defaultSupplier.get();
    }

    /**
     * @param list
     * @return (Type) null if the list is empty
     */
    public static <E> E getLastElement(List<E> list) {
        // A null last element and an empty list both return null.
        return getLastElementOrDefault(list,  () -> null);
    }

    public static <E> E getLastElement(E[] arr) {
        // An empty array gives null.
        return arr.length > 0 ? arr[arr.length - 1] : null;
    }

    /**
     * @param <T>
     * @param <U>
     * @param key
     * @param map
     * @return {@link Optional} that holds the value associated with the key
     */
    public static <T, U> Optional<U> getFromMap(T key, Map<T, U> map) {
        // An absent key and a key mapped to null both give an empty Optional.
        return Optional.ofNullable(map.getOrDefault(key, null));
    }

    @SafeVarargs
    public static <K, V> V getFromAnyMap(K key, Map<K, V>... anyMap) {
        // Maps are checked in argument order, and the first one containing the key wins even when
        // it maps the key to null. For example, key a over {a=null} then {a=1} returns null. No
        // maps, or no match, returns null.
        V v = null;
        for (var map : anyMap) {
            if (map.containsKey(key)) {
                v = map.get(key);
                break;
            }
        }
        return v;
    }

    @SafeVarargs
    public static <K> boolean containsKeyInAnyMap(K key, Map<K, ?>... anyMap) {
        // No maps, or no map containing the key, gives false.
        var found = false;
        for (var map : anyMap) {
            if (map.containsKey(key)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Simply takes the replacement value.
     */
    public static <T> T mergeTakeReplacement(T oldValue, T replacement) {
        // Used as the merge function in the toMap collectors, so on a duplicate key the value met
        // later wins.
        return replacement;
    }

    public static <T> Set<T> union(Collection<? extends T> s1, Collection<? extends T> s2) {
        // The result is a new mutable set in s1's order, followed by s2's new elements. An element
        // present in both keeps its s1 position.
        var s3 = new LinkedHashSet<T>(s1);
        s3.addAll(s2);
        return s3;
    }

    public static <K, V, U> Map<K, V> zipToMap(List<K> keys, List<U> values, Function<U, V> mapper) {
        var keysIter = keys.iterator();
        var valuesIter = values.iterator();
        // Pairs by position and stops at the shorter list, so extra keys or values are dropped and
        // mapper runs only on paired values. For example, keys [a,b,c] and values [1,2] give
        // {a=f(1), b=f(2)}. A repeated key keeps its first position but takes the later value.
        final var minSize = Math.min(keys.size(), values.size());
        var res = new LinkedHashMap<K, V>(minSize);
        while (keysIter.hasNext() && valuesIter.hasNext()) {
            res.put(keysIter.next(), mapper.apply(valuesIter.next()));
        }
        return res;
    }

    public static <K, V> Map<K, V> zipToMap(List<? extends K> keys, List<? extends V> values) {
        var keysIter = keys.iterator();
        var valuesIter = values.iterator();
        // Same pairing as the mapping overload, without transforming the values.
        final var minSize = Math.min(keys.size(), values.size());
        var res = new LinkedHashMap<K, V>(minSize);
        while (keysIter.hasNext() && valuesIter.hasNext()) {
            res.put(keysIter.next(), valuesIter.next());
        }
        return res;
    }

    /**
     * Pairs the elements of both streams until the shorter one ends.
     * 
     * @return stream of zip(a, b)
     */
    public static <A, B, C> Stream<C> zip(Stream<? extends A> a,
            Stream<? extends B> b,
            BiFunction<? super A, ? super B, ? extends C> zipper) {
        Objects.requireNonNull(zipper);
        Spliterator<? extends A> aSpliterator = Objects.requireNonNull(a).spliterator();
        Spliterator<? extends B> bSpliterator = Objects.requireNonNull(b).spliterator();

        // Zipping looses DISTINCT and SORTED characteristics
        int characteristics = aSpliterator.characteristics() & bSpliterator.characteristics() &
                ~(Spliterator.DISTINCT | Spliterator.SORTED);

        // SIZED survives only if both inputs have it, and the zipped size is the smaller of the
        // two: sizes 3 and 5 give 3. Otherwise -1 marks the size as unknown.
        long zipSize = ((characteristics & Spliterator.SIZED) != 0)
                ? Math.min(aSpliterator.getExactSizeIfKnown(), bSpliterator.getExactSizeIfKnown())
                : -1;

        Iterator<? extends A> aIterator = Spliterators.iterator(aSpliterator);
        Iterator<? extends B> bIterator = Spliterators.iterator(bSpliterator);
        // Each call pulls one element from each side in lockstep. Both input streams are consumed
        // by spliterator(), so they cannot be reused afterwards.
        Iterator<C> cIterator = new Iterator<C>() {
            @Override
            public boolean hasNext() {
                return aIterator.hasNext() && bIterator.hasNext();
            }

            @Override
            public C next() {
                return zipper.apply(aIterator.next(), bIterator.next());
            }
        };

        Spliterator<C> split = Spliterators.spliterator(cIterator, zipSize, characteristics);
        // The result runs in parallel if either input was parallel.
        return (a.isParallel() || b.isParallel())
                ? StreamSupport.stream(split, true)
                : StreamSupport.stream(split, false);
    }

    /**
     * @param <A>
     * @param <B>
     * @param tupleList
     * @return new Tuple2 made up of two {@link List}
     */
    public static <A, B> Tuple2<List<A>, List<B>> unzip(List<Tuple2<A, B>> tupleList) {
        // Both lists are presized to the input size, and element order follows the tuple order.
        final var listSize = tupleList.size();
        final var aList = new ArrayList<A>(listSize);
        final var bList = new ArrayList<B>(listSize);
        for (final var tuple2 : tupleList) {
            aList.add(tuple2.v1());
            bList.add(tuple2.v2());
        }
        return Tuple2.of(aList, bList);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> mergeMaps(Map<K, V>... maps) {
        // Later maps override earlier ones for a shared key. A null value throws
        // NullPointerException from Collectors.toMap. The result is a mutable HashMap.
        return Stream.of(maps).flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        JavaUtils::mergeTakeReplacement,
                        HashMap::new));
    }

    @SafeVarargs
    public static <K, V> Map<K, V> mergeMaps(Supplier<Map<K, V>> supplier, Map<K, V>... maps) {
        // Same merge as above, but the supplier picks the result map type, such as
        // LinkedHashMap::new to keep encounter order.
        return Stream.of(maps).flatMap(map -> map.entrySet().stream())
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        JavaUtils::mergeTakeReplacement,
                        supplier));
    }

    /**
     * Merges two maps by removing duplicate keys present in the second map.
     * Entries from the first map take precedence over the second map in case of
     * key collisions.
     *
     * @param first  the first map whose entries have precedence
     * @param second the second map whose duplicate keys are removed if present
     *               in the first map
     * @param <K>    the type of keys maintained by the maps
     * @param <V>    the type of mapped values in the maps
     * @return a new map containing entries from both maps with duplicate keys
     *         removed from the second map
     */
    public static <K, V> Map<K, V> mergeMapsByIgnoringDupKeysPresentInSecondMap(Map<K, V> first, Map<K, V> second) {
        // Here the merge keeps prev, the value from first, so first wins. Null values in either
        // map throw NullPointerException.
        return Stream.concat(first.entrySet().stream(), second.entrySet().stream())
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (prev, current) -> prev));
    }

    @SafeVarargs
    public static <E> List<E> appendToList(List<E> list, E... element) {
        // Unlike the ImmutableUtils version, this returns a mutable ArrayList and accepts null
        // elements.
        var mutableList = new ArrayList<E>(list);
        Collections.addAll(mutableList, element);
        return mutableList;
    }

    public static <E> List<E> concatList(List<E> l1, List<E> l2) {
        // Mutable result sized for both lists, with l1's elements first.
        var newList = new ArrayList<E>(l1.size() + l2.size());
        newList.addAll(l1);
        newList.addAll(l2);
        return newList;
    }

    /**
     * Important: This doesn't modify the original map, instead produces a new map.
     * 
     * @param <K>
     * @param <V>
     * @param map
     * @param inputs
     * @return Added to new map
     */
    @SafeVarargs
    public static <K, V> Map<K, V> addToMap(Map<K, V> map, Map.Entry<K, V>... inputs) {
        // Input entries replace existing keys, and among the inputs the later entry for a key
        // wins.
        var newMap = new HashMap<K, V>(map.size() + inputs.length);
        // copy existing entries
        newMap.putAll(map);
        // add inputs entries to new map.
        // This should have uniqueness checks
        for (var tuple : inputs) {
            newMap.put(tuple.getKey(), tuple.getValue());
        }
        return newMap;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, Object> upcastMapValueToObject(Map<K, V> map) {
        // No copy is made: the same map object is returned, so puts through the result change the
        // argument. A non-V value put there can surface later as ClassCastException where code
        // reads it as V.
        return (Map<K, Object>) (Map<K, ?>) map;
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> cloneMap(LogContext logCtx, Map<K, V> map) {
        // Keys are shared while values are deep-copied. An entry whose value fails to clone is
        // logged and left out, so the result can have fewer entries than the input.
        final var clonedMap = new HashMap<K, V>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            final var key = entry.getKey();
            final var value = entry.getValue();
            try {
                final var clonedValue = cloneMapValue(value);
                clonedMap.put(key, clonedValue);
            } catch (Exception e) {
                ExceptionUtilBase.printException(e, logCtx,
                        "Exception in deepCloneMap while cloning the value [" + value + "] of the map [" + map + "]");
            }
        }
        return clonedMap;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cloneMapValue(T t) throws Exception {
        // Writes the value to a byte array and reads it back, so the value and everything it
        // references must be Serializable, or writeObject throws NotSerializableException. A null
        // value round-trips to null.
        var bos = new ByteArrayOutputStream();
        var oos = new ObjectOutputStream(bos);
        oos.writeObject(t);
        oos.flush();
        oos.close();
        bos.close();
        final var byteData = bos.toByteArray();
        final var bais = new ByteArrayInputStream(byteData);
        return (T) new ObjectInputStream(bais).readObject();
    }

    public static <K, V> Map<K, V> removeEntriesFromMap(Map<K, V> map, List<K> keys) {
        // Keys not present are ignored, and the argument map is left untouched.
        var newMap = new HashMap<K, V>(map); // copies from original
        for (var k : keys) {
            newMap.remove(k);
        }
        return newMap;
    }

    public static <K, V> List<Map<K, V>> splitMapIntoChunks(int chunkSize, Map<K, V> mapToBeSplit) {
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("chunkSize(%d) should be greater than zero".formatted(chunkSize));
        }
        final var mapSize = mapToBeSplit.size();
        // A map smaller than chunkSize, including an empty one, is returned itself, not copied, as
        // the only element of a mutable list. A map of exactly chunkSize entries takes the copying
        // path and yields one chunk.
        if (mapSize < chunkSize) {
            final var resultList = new ArrayList<Map<K, V>>(1);
            resultList.add(mapToBeSplit);
            return resultList;
        }

        // Ceiling division: 10 entries with chunkSize 3 give 4 chunks, of 3, 3, 3 and 1 entries.
        final int numberOfChunks = (int) Math.ceil((double) mapSize / chunkSize);
        final var entryList = new ArrayList<>(mapToBeSplit.entrySet());
        final var listSize = entryList.size();
        final var mapOfMapsResultList = new ArrayList<Map<K, V>>(numberOfChunks);
        for (int i = 0, fromIndex = 0; i < numberOfChunks; i++, fromIndex += chunkSize) {
            int toIndex = fromIndex + chunkSize;
            // Clips the last chunk to the remaining entries.
            if (toIndex > listSize) {
                toIndex = listSize;
            }
            var chunkedList = entryList.subList(fromIndex, toIndex);
            // Each chunk is a LinkedHashMap in the source map's iteration order. A null value
            // throws NullPointerException from Collectors.toMap.
            var chunkedMap = chunkedList.stream()
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, JavaUtils::mergeTakeReplacement,
                            LinkedHashMap::new));
            mapOfMapsResultList.add(chunkedMap);
        }
        return mapOfMapsResultList;
    }

    public static <T> CompletableFuture<List<T>> sequence(List<CompletableFuture<T>> futures) {
        // allOf completes only after every future finishes, so join does not block here, and the
        // list keeps the input order. An empty list yields a future of an empty list.
        CompletableFuture<List<T>> combinedFuture = CompletableFuture
                .allOf(futures.toArray(new CompletableFuture[0]))
                .thenApply(v -> futures.stream()
                        .map(CompletableFuture::join)
                        .collect(Collectors.toCollection(ArrayList::new)));

        // when one of the futures throwsException then transfer that exception back to "combinedFuture"
        futures.forEach(future ->
            future.whenComplete((res, ex) -> {
            // allOf fails only after all futures finish; this fails combinedFuture as soon as the
            // first failure arrives. Later failures are ignored, because a completed future cannot
            // be completed again.
            if (ex != null) {
                combinedFuture.completeExceptionally(ex);
            }
        }));

        return combinedFuture;
    }

    public static <A, B, C> Optional<C> map2(Optional<A> optA, Optional<B> optB, BiFunction<A, B, C> f) {
        Objects.requireNonNull(optA);
        Objects.requireNonNull(optB);
        // Empty unless both are present; f returning null also gives empty.
        return optA.isPresent() && optB.isPresent()
                ? Optional.ofNullable(f.apply(optA.orElseThrow(), optB.orElseThrow()))
                : Optional.empty();
    }

    public static <A, B, C, R> CompletableFuture<R> parMap3(final CompletableFuture<A> futureA, final CompletableFuture<B> futureB,
            final CompletableFuture<C> futureC, TriFunction<A, B, C, R> function) {
        // If any input fails, the returned future fails and function is not called. Otherwise the
        // joins return at once, because all inputs are done.
        return CompletableFuture.allOf(futureA, futureB, futureC)
                .thenApply(new Function<Void, R>() {
                    @Override
                    public R apply(Void unused) {
                        return function.apply(futureA.join(), futureB.join(), futureC.join());
                    }
                });
    }

    public static <A, B, C, D, R> CompletableFuture<R> parMap4(final CompletableFuture<A> futureA, final CompletableFuture<B> futureB,
            final CompletableFuture<C> futureC, final CompletableFuture<D> futureD, QuadFunction<A, B, C, D, R> function) {
        // Same as parMap3, with four inputs.
        return CompletableFuture.allOf(futureA, futureB, futureC, futureD)
                .thenApply(new Function<Void, R>() {
                    @Override
                    public R apply(Void unused) {
                        return function.apply(futureA.join(), futureB.join(), futureC.join(), futureD.join());
                    }
                });
    }

    // Prototype for blocking with return util API
    public static <T> T blockingWithReturn(Callable<T> blockingCallable) {
        // Carries the callable's result out of the anonymous blocker.
        final var resultRef = new AtomicReference<T>();
        final ForkJoinPool.ManagedBlocker blocker = new ForkJoinPool.ManagedBlocker() {

            final AtomicBoolean isDoneRef = new AtomicBoolean(false);

            @Override
            public boolean block() throws InterruptedException {
                T result = null;
                try {
                    // Any Throwable from the callable is printed, not rethrown, and result stays
                    // null, so a failure returns null just like a null result.
                    result = blockingCallable.call();
                } catch (Throwable e) {
                    System.out.println("blockingTask thrown an exception: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    resultRef.set(result);
                    // Setting done in finally makes both block and isReleasable return true, so
                    // managedBlock stops after one call.
                    isDoneRef.set(true);
                }
                return isDoneRef.get();
            }

            @Override
            public boolean isReleasable() {
                return isDoneRef.get();
            }
        };

        try {
            // Inside a ForkJoinPool worker, the pool may add a spare thread while block runs. On
            // other threads, managedBlock just calls block until it is released.
            ForkJoinPool.managedBlock(blocker);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and falls through to return whatever result was stored,
            // or null if none was.
            Thread.currentThread().interrupt();
        }

        return resultRef.get();
    }

    public static void blocking(VoidTask blockingTask) {

        final ForkJoinPool.ManagedBlocker blocker = new ForkJoinPool.ManagedBlocker() {

            final AtomicBoolean isDoneRef = new AtomicBoolean(false);

            @Override
            public boolean block() throws InterruptedException {

                try {
                    // Failures are printed and swallowed here too, so the caller cannot tell a
                    // failed task from a finished one.
                    blockingTask.exec();
                } catch (Throwable e) {
                    System.out.println("blockingTask thrown an exception: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    isDoneRef.set(true);
                }
                return isDoneRef.get();
            }

            @Override
            public boolean isReleasable() {
                return isDoneRef.get();
            }
        };

        try {
            // Same pool compensation as blockingWithReturn; an interrupt only restores the
            // thread's flag.
            ForkJoinPool.managedBlock(blocker);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }

}
