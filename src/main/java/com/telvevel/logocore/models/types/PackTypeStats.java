/*
 * Holds the score distribution for one pack type and turns a user's score into a percentile and a
 * rank. The calculate methods sum an exact histogram parsed from comma-separated breakdown text.
 * The estimate methods use a normal curve built from the mean and standard deviation. Both kinds
 * return 0 until total reaches the minimum.
 */
package com.telvevel.logocore.models.types;

import com.google.gson.annotations.SerializedName;
import com.telvevel.utils.mathstats.MathException;
import com.telvevel.utils.mathstats.StatsUtils;

public class PackTypeStats {
	public static final int PERCENTILE_MINIMUM_TOTAL = 100;
	/**
	 * Both rank methods multiply total by this factor.
	 */
	public static final double TOTAL_MULTIPLIER = 5.23188406;
		
	private double mean, standard_deviation;
	private int total, tid;
	// Parsed from the BREAKDOWN text; Gson (content sync) fills only the text, under "breakdown".
	private transient int[] breakdown;
	@SerializedName("breakdown")
	private String breakdownStr;
	
	public PackTypeStats(int tid, double mean, double std_dev, int total, String breakdownStr) {
		this.tid = tid;
		this.mean = mean;
		this.standard_deviation = std_dev;
		this.total = total;
		
		setBreakdown(breakdownStr);
	}

	public String getBreakDownString() {
		return breakdownStr;
	}
	
	private void setBreakdown(String breakdownStr) {
		this.breakdownStr = breakdownStr;
		// Each field becomes one bucket and non-numeric fields count as 0, so "3,x,5" gives
		// [3,0,5].
		String[] breakdownParts = breakdownStr.split(",");
		breakdown = new int[breakdownParts.length];
		
		for (int i = 0; i < breakdownParts.length; i++) {
			try {
				breakdown[i] = Integer.parseInt(breakdownParts[i]);
			} catch(NumberFormatException e) {
				breakdown[i] = 0;
			}
		}
	}
	
	public int getTid() {
		return tid;
	}
	
	public int getTotal() {
		return total;
	}
	
	public double getMean() {
		return mean;
	}
	
	public double getStandardDeviation() {
		return standard_deviation;
	}
	
	public double calculateUserPercentile(int user_score) {
		double percentile = 0;
		
		// Prevent false positives when data is not sufficient 
		if(total < PERCENTILE_MINIMUM_TOTAL || user_score < 1) {
			return percentile;
		}

		// Objects filled by Gson have only the text, so the transient array is parsed here on
		// first use.
		if (breakdown == null && breakdownStr != null) {
			setBreakdown(breakdownStr);
		}

		int sum_below = 0;
		// Buckets with an index below the score are summed, up to the array length. Example:
		// [10,20,30,40], total 100 and score 2 give 30, so the result is 30.0.
		for(int i=0; i<user_score && i<breakdown.length; i++)
			sum_below += breakdown[i];

		double above_percentage = ((double)sum_below / (double)total) * 100.0;
		percentile = above_percentage;
		
		return percentile;
	}
	
	public double calculateUserRank(int user_score) {
		// The int cast truncates: total 100 gives 523. At a percentile of 0.3, 523 − 156.9 =
		// 366.1, which ceil makes 367, and +1 gives rank 368.
		int populationTotal = (int)(total * TOTAL_MULTIPLIER);		
		double percentile = calculateUserPercentile(user_score) / 100.0;
		
		double rankAbove = populationTotal - (populationTotal * percentile);
		double rank = Math.ceil(rankAbove) + 1;
		
		return rank;
	}
	
	public double estimateUserPercentile(int user_score) {
		double percentile = 0;
		
		// Prevent false positives when data is not sufficient 
		if(total < PERCENTILE_MINIMUM_TOTAL) {
			return percentile;
		}
		
		// The z-score is converted through StatsUtils with parameters 0.0 and 1.0; a MathException
		// leaves the result at 0.
		double z_score = (user_score - mean) / standard_deviation;
		
		try {
			double above_percentage = StatsUtils.zScoreToPercentile(z_score, 0.0, 1.0) * 100.0;
			percentile = above_percentage;
		} catch (MathException e) {
		}		
		
		return percentile;
	}
	
	public double estimateUserRank(int user_score) {
		double percentile = estimateUserPercentile(user_score) / 100.0;
		
		// Here ceil applies to percentile × total before scaling, and there is no +1. Example:
		// total 200 at 0.5 gives 1046.376812 − 523.188406 = 523.188406.
		double rankAbove = total * TOTAL_MULTIPLIER - Math.ceil(percentile * total) * TOTAL_MULTIPLIER;
		
		return rankAbove;
	}
	
}
