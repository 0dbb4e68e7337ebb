/*
 * Tracks one run through a multiple-choice pack: an ordered list of per-logo entries, running
 * correct and incorrect counts, a completion flag and a completion time in epoch seconds. Answers
 * and hints always go to the entry at the current position, so the list grows one logo at a time
 * as earlier ones get answered. getProgress works out that position from the list itself.
 * checkConsistency, getResult and calcRetakeAvailableIn read the same state to decide resets, the
 * score percentage and the wait before a retry.
 */
package com.telvevel.logocore.models.sync;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.types.Answer;
import com.telvevel.logocore.utils.GamePrefs;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents the current attempt on a pack
 */
public class CurrentAttempt {
    public static final String TAG = "GameData";
    private int correct = 0;
    private int incorrect = 0;
    private boolean complete = false;
    private long completedAt = 0;
    private CopyOnWriteArrayList<MCLogoData> logos = new CopyOnWriteArrayList<>();

    /**
     * Appends a fresh entry when the list is empty or its last entry is answered; otherwise it
     * returns the last, unanswered entry, and logId is used only for a new entry. E.g. [solved A]
     * gives progress 1 and size 1, so B is appended, while [solved A, open B] returns B.
     */
    private MCLogoData getCurrentLogo(int logId) {
        if (logos.size() <= getProgress()) {
            logos.add(new MCLogoData(logId));
        }
        return logos.get(logos.size() - 1);
    }

    /**
     * Gives the seconds left before a retake: zero when the attempt was never completed, and
     * negative once the interval has passed. E.g. an interval of 3600, completion at 1000 and now
     * 1600 give 3000. A completion time in the future is moved back by one interval, so the result
     * becomes 0.
     */
    public long calcRetakeAvailableIn() {
        if (completedAt <= 0) {
            return 0;
        }
        long nowTime = System.currentTimeMillis() / 1000;
        if (completedAt > nowTime) {
            completedAt = nowTime - Config.pack_retry_interval;
        }
        return (completedAt + Config.pack_retry_interval) - nowTime;
    }

    /**
     * An unfinished attempt whose position has reached the pack's logo count is started over.
     */
    public void checkConsistency(int logosCount) {
        if (!complete && getProgress() >= logosCount) {
            reset();
        }
    }

    public void clearLogos() {
        logos.clear();
    }

    public long getCompletedAt() {
        return completedAt;
    }

    public int getCorrect() {
        return correct;
    }

    public int getHints(int logoId) {
        MCLogoData logoData = getLogoById(logoId);
        if (logoData != null) {
            return logoData.getHints();
        }
        return 0;
    }

    public int getIncorrect() {
        return incorrect;
    }

    public MCLogoData getLogoById(int logoId) {
        for (MCLogoData logo : logos) {
            if (logo.getId() == logoId) {
                return logo;
            }
        }
        return null;
    }

    public CopyOnWriteArrayList<MCLogoData> getLogos() {
        return logos;
    }

    /**
     * Index of the logo being played. An unanswered last entry is still the current one, so it is
     * not counted: three entries with the last one open give 2.
     */
    public int getProgress() {
        if (logos.size() > 0 && !logos.get(logos.size() - 1).isSolved()) {
            return logos.size() - 1;
        }
        return logos.size();
    }

    /**
     * Percentage of correct answers, truncated, and 0 while incomplete. E.g. 7 correct and 3
     * incorrect give 700 / 10 = 70.
     */
    public int getResult() {
        if (!complete) {
            return 0;
        }
        int result = (correct * 100);
        int total = correct + incorrect;
        return result == 0 && total == 0 ? 0 : result / total;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isLogoSolved(int logoId) {
        MCLogoData logoData = getLogoById(logoId);
        return logoData != null && logoData.isSolved();
    }

    public boolean isPerfectScore() {
        return getResult() >= 100;
    }

    @Deprecated
    public void migrate(int packId, int logosCount, int answerIndex, ArrayList<Answer> packAnswers) {
        complete = answerIndex >= logosCount;
        completedAt = GamePrefs.getPackCompletedAt(packId) / 1000;
        if (packAnswers.size() <= answerIndex) {
            for (Answer answer : packAnswers) {
                correct++;
                if (!complete) {
                    logos.add(new MCLogoData(answer.getLid(), 0));
                }
            }
        }
        if (!complete) {
            while (logos.size() < answerIndex) {
                logos.add(new MCLogoData(MCLogoData.DUMMY_LOGO_ID, MCLogoData.ANSWER_INCORRECT_OPTION_UNKNOWN));
            }
        }
        incorrect += answerIndex - packAnswers.size();
    }

    public void reset() {
        correct = 0;
        incorrect = 0;
        complete = false;
        completedAt = 0;
        // A new list rather than clear(), so a list obtained earlier from getLogos keeps its
        // entries.
        logos = new CopyOnWriteArrayList<>();
    }

    public void saveAnswer(int logoId, int answerIndex) {
        MCLogoData logoData = getCurrentLogo(logoId);
        logoData.setAnswer(answerIndex);
        // Counted only when setAnswer accepted the value; any code other than ANSWER_CORRECT
        // counts as incorrect.
        if (logoData.isSolved()) {
            if (answerIndex == MCLogoData.ANSWER_CORRECT) {
                correct++;
            } else {
                incorrect++;
            }
        }
    }

    public void saveHints(int logoId, int hints) {
        MCLogoData logoData = getCurrentLogo(logoId);
        logoData.setHints(hints);
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
        // Clearing the flag leaves the stored time untouched.
        if (complete) {
            completedAt = System.currentTimeMillis() / 1000;
        }
    }

    public void setCompletedAt(long completedAt) {
        this.completedAt = completedAt;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public void setLogos(CopyOnWriteArrayList<MCLogoData> logos) {
        this.logos = logos;
    }
}
