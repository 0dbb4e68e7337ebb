/*
 * Holds one logo's answer within a multiple-choice attempt: its id, an answer code and a hints
 * value. The codes are 0 for correct, 1 to 3 for a wrong option, -1 for wrong with the option not
 * known, and -10 for not answered yet. An entry counts as solved once it holds any code but -10,
 * whether right or wrong.
 */
package com.telvevel.logocore.models.sync;

import com.telvevel.logocore.utils.LogHelper;

public class MCLogoData {
    public static final int ANSWER_CORRECT = 0;
    public static final int ANSWER_INCORRECT_OPTION_1 = 1;
    public static final int ANSWER_INCORRECT_OPTION_2 = 2;
    public static final int ANSWER_INCORRECT_OPTION_3 = 3;
    public static final int ANSWER_INCORRECT_OPTION_UNKNOWN = -1;
    public static final int ANSWER_NONE = -10;
    /**
     * Id given to placeholder entries created when migrating older progress.
     */
    public static final int DUMMY_LOGO_ID = -1;

    private int id, answer, hints;

    public MCLogoData(int id) {
        this.id = id;
        this.answer = ANSWER_NONE;
        this.hints = 0;
    }

    public MCLogoData(int id, int answer) {
        this.id = id;
        this.answer = answer;
        this.hints = 0;
    }

    public int getAnswer() {
        return answer;
    }

    public int getHints() {
        return hints;
    }

    public int getId() {
        return id;
    }

    public boolean isCorrect() {
        return answer == ANSWER_CORRECT;
    }

    public boolean isSolved() {
        return answer != ANSWER_NONE;
    }

    /**
     * Rejects ANSWER_NONE with a logged error, so an answered entry cannot go back to unanswered.
     */
    public void setAnswer(int answer) {
        if (answer == ANSWER_NONE) {
            LogHelper.logErrorMessage("GameData", "Invalid answer! Answer index can not be " + ANSWER_NONE);
            return;
        }

        this.answer = answer;
    }

    public void setHints(int hints) {
        this.hints = hints;
    }

    public void setId(int id) {
        this.id = id;
    }
}
