/*
 * Checked exception with no added state, declared by the percentile conversion.
 */
package com.telvevel.utils.mathstats;

public class MathException extends Exception {

	private static final long serialVersionUID = 1L;

}
