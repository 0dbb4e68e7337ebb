package com.telvevel.utils.mathstats;

import org.apache.commons.math3.special.Erf;
import java.io.Serializable;

public class StatsUtils implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Convert a scalar for a specific distribution to a percentile.
	 * 
	 * @param score
	 *            score to be converted to percentile
	 * @param mean
	 *            mean of distribution
	 * @param sigma
	 *            standard deviation of distribution
	 * @return double containing percentile
	 * @throws MathException when it can't compute the percentile
	 */
	public static double zScoreToPercentile(final double score, final double mean,
			final double sigma) throws MathException {
		double ret;
		final double dev = score - mean;
		// Past 40 sigma the tail is negligible, so this clamps to 0 or 1; it also catches sigma 0
		// with a nonzero deviation.
		if (Math.abs(dev) > 40.0 * sigma) {
			ret = dev < 0.0 ? 0.0 : 1.0;
		} else {
			// Normal CDF; a score equal to the mean gives 0.5.
			ret = 0.5 * (1.0 + Erf.erf(dev / (Math.sqrt(2.0) * sigma)));
		}
		return ret;
	}

}
