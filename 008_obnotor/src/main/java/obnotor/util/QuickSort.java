package obnotor.util;

import java.util.Vector;

public class QuickSort {

    /**
     * convienence sort static for an array
     *
     * uses the given Compare
     */

    public static void sort(Object[] array, Compare c) {
	sort(array, 0, array.length - 1, c);
    }

    /**
     * static to sort part of an array
     * allows for first and last parameterization
     *
     * uses the given Compare
     */

    public static void sort(Object[] array, int first, int last, Compare c) {

	int lo = first; 
	int hi = last; 
	if (last > first) {
	    Object mid = array[(first + last) / 2];
	    while (lo <= hi) {
		// find the first element that is greater than or equal to the partition 
		// element starting from the left Index.
		while ((lo < last) && (c.compare(array[lo], mid) < 0)) ++lo;

		// find an element that is smaller than or equal to the partition 
		// element starting from the right Index.
		while ((hi > first) && (c.compare(array[hi], mid) > 0)) --hi;

		// if the indexes have not crossed, swap
		if (lo <= hi) {
		    Object T = array[lo];
		    array[lo] = array[hi];
		    array[hi] = T;
		    ++lo;
		    --hi;
		}
	    }

	    // If the right index has not reached the left side of array
	    //must now sort the left partition.

	    if (first < hi) sort(array, first, hi, c);

	    // If the left index has not reached the right side of array
	    // must now sort the right partition.

	    if (lo < last) sort(array, lo, last, c);
	}
    }

    /**
     * convienence sort static for Vector
     *
     * uses the given Compare
     */

    public static void sort(Vector vec, Compare c) {
	sort(vec, 0, vec.size() - 1, c);
    }

    /**
     * static to sort part of a Vector
     * allows for first and last parameterization
     *
     * uses the given Compare
     */

    public static void sort(Vector vec, int first, int last, Compare c) {

	int lo = first; 
	int hi = last; 
	if (last > first) {
	    Object mid = vec.get((first + last) / 2);
	    while (lo <= hi) {
		// find the first element that is greater than or equal to the partition 
		// element starting from the left Index.
		while ((lo < last) && (c.compare(vec.get(lo), mid) < 0)) ++lo;

		// find an element that is smaller than or equal to the partition 
		// element starting from the right Index.
		while ((hi > first) && (c.compare(vec.get(hi), mid) > 0)) --hi;

		// if the indexes have not crossed, swap
		if (lo <= hi) {
		    Object T = vec.get(lo);
		    vec.set(lo, vec.get(hi));
		    vec.set(hi, T);
		    ++lo;
		    --hi;
		}
	    }

	    // If the right index has not reached the left side of array
	    //must now sort the left partition.

	    if (first < hi) sort(vec, first, hi, c);

	    // If the left index has not reached the right side of array
	    // must now sort the right partition.

	    if (lo < last) sort(vec, lo, last, c);
	}
    }

    public interface Compare {
	public int compare(Object a, Object b);
    }
}
