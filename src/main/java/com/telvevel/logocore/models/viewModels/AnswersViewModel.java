/*
 * Judges answers to logos and keeps cached counts of correct answers per pack id and per category
 * (type) id. In keyboard mode an answer passes on an exact upper-case match. It also passes, when
 * spell assist is on, if its edit distance to the name fits a budget derived from the unrevealed
 * letters. In multiple-choice mode the chosen option is stored in the CurrentAttempt, and only an
 * exact match counts. init and reload build the caches from KBGameData or MCGameData, while
 * processAnswer and processPackComplete update the caches, the User stats and Game.packs after
 * each result.
 */
package com.telvevel.logocore.models.viewModels;

import com.telvevel.logocore.models.Config;
import com.telvevel.logocore.models.Game;
import com.telvevel.logocore.models.LogoHints;
import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.models.sync.CurrentAttempt;
import com.telvevel.logocore.models.sync.KBGameData;
import com.telvevel.logocore.models.sync.MCGameData;
import com.telvevel.logocore.models.sync.MCPackData;
import com.telvevel.logocore.models.types.Answer;
import com.telvevel.logocore.models.types.Logo;
import com.telvevel.logocore.models.types.Pack;
import com.telvevel.logocore.models.user.User;
import com.telvevel.logocore.utils.GamePrefs;
import com.telvevel.logocore.utils.EventBus;
import com.telvevel.logocore.utils.GameEvent;
import com.telvevel.logocore.utils.CrashReporter;

import app.data.store.AnswerDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AnswersViewModel {
    public static final String TAG = "AnswersViewModel";
    /**
     * Correct-answer counts keyed by pack id and by the pack's tid. Both are rebuilt by reload and
     * adjusted one answer or one pack at a time.
     */
    private HashMap<Integer, Integer> packsAnswersCounts = new HashMap<>();
    private HashMap<Integer, Integer> typesAnswersCounts = new HashMap<>();

    /**
     * Computes the edit distance with a swap of adjacent characters counted as one step. APLE
     * against APPLE gives 1, and APLPE against APPLE also gives 1 through the swap check. An empty
     * string returns the other string's length.
     */
    private int checkAnswerCloseness(String answer, String answer2) {
        int length = answer.length();
        int length2 = answer2.length();
        if (length == 0) {
            return length2;
        }
        if (length2 == 0) {
            return length;
        }

        // Each row gets max(length, length2) + 1 cells, which covers every column index up to
        // length2.
        int[][] iArr = new int[length + 1][];

        for (int i = length; i >= 0; i--) {
            iArr[i] = new int[Math.max(length, length2) + 1];
        }

        for (int i = length; i >= 0; i--) {
            iArr[i][0] = i;
        }

        for (int i = length2; i >= 0; i--) {
            iArr[0][i] = i;
        }

        for (int i = 1; i <= length; i++) {
            char charAt = answer.charAt(i - 1);

            for (int i2 = 1; i2 <= length2; i2++) {
                if (i == i2 && iArr[i][i2] > 4) {
                    return length;
                }

                char charAt2 = answer2.charAt(i2 - 1);
                int i3 = charAt == charAt2 ? 0 : 1;
                int i4 = iArr[i - 1][i2] + 1;
                int i5 = iArr[i][i2 - 1] + 1;
                int i6 = iArr[i - 1][i2 - 1] + i3;

                if (i5 < i4) {
                    i4 = i5;
                }

                iArr[i][i2] = Math.min(i6, i4);

                // When the last two characters are swapped between the strings, the cell may take
                // its cost from two rows and two columns back.
                if (i > 1 && i2 > 1 && charAt == answer2.charAt(i2 - 2) &&
                        answer.charAt(i - 2) == charAt2) {
                    iArr[i][i2] = Math.min(iArr[i][i2], iArr[i - 2][i2 - 2] + i3);
                }
            }
        }

        return iArr[length][length2];
    }

    public static ArrayList<Answer> dbFetchAll(long betweenDate) {
        return AnswerDao.getAnswers(betweenDate);
    }

    /**
     * A character passes when it appears in the logo language's alphabet string or is an ASCII
     * digit.
     */
    private static boolean isAlphaNumeric(char c, String lang) {
        return Game.languages.getLanguageById(lang).getAlphbet().indexOf(c) != -1 || (c >= '0' && c <= '9');
    }

    /**
     * Every word of the name needs a typed word at the same position starting with the same
     * character, or the answer is rejected; extra typed words are allowed. Each name word then
     * counts its alphabet characters not yet revealed by the hint string, and only words reaching
     * Config.spell_assist_min_word_size add to the budget. Example: COCA COLA with no hints, a
     * minimum of 3 and 4 letters per mistake gives 8 letters and 2 permitted mistakes, so COKA
     * COLA, at distance 1, passes.
     */
    private boolean isClose(Logo logo, LogoHints logoHints, String answer) {
        if (!Config.spell_assist_enabled) return false;

        int alphaNumericNotRevealedCount = 0;
        String name = logo.getName().toUpperCase(Locale.ENGLISH);
        String[] words = answer.split(" ");
        String[] wordsName = name.split(" ");
        String[] revealWords = new String[0];
        String current = logoHints.getCurrent();
        if (current != null) {
            revealWords = current.split(" ");
        }

        int checkLength = 0;
        for (int i = 0; i < wordsName.length; i++) {
            if (i >= words.length || words[i].isEmpty() || wordsName[i].charAt(0) != words[i].charAt(0)) return false;

            // get how many alphaNumericNotRevealed in this word
            alphaNumericNotRevealedCount = 0;
            for (int j = 0; j < wordsName[i].length(); j++) {
                // A position counts as revealed only when the hint string has a word and a
                // character there that is not an underscore. Where a hint word is shorter or
                // missing, those positions stay unrevealed.
                boolean notRevealed = !(revealWords.length >= i + 1 && revealWords[i].length() >= j + 1 && revealWords[i].charAt(j) != '_');
                if (isAlphaNumeric(wordsName[i].charAt(j), logo.getLang()) && notRevealed)
                    alphaNumericNotRevealedCount++;
            }
            // only words whose alphanumeric not-revealed count is at least Config.spell_assist_min_word_size are counted
            if (alphaNumericNotRevealedCount >= Config.spell_assist_min_word_size)
                checkLength += alphaNumericNotRevealedCount;
        }

        // The distance is measured over the whole upper-case strings, spaces included, not word by
        // word.
        int score = checkAnswerCloseness(answer, name);
        int permitted = (int) Math.floor(checkLength / Config.spell_assist_letters_per_mistake);
        return score <= permitted;
    }

    /**
     * The same test as the keyboard path of processAnswer, but with no side effects: nothing is
     * saved, and no counts or stats change.
     */
    public boolean checkAnswerWithoutProcess(Logo logo, LogoHints logoHints, String answer) {
        String upperAnswer = answer.toUpperCase(Locale.ENGLISH);
        String name = logo.getName().toUpperCase(Locale.ENGLISH);
        return name.equals(upperAnswer) || isClose(logo, logoHints, upperAnswer);

    }

    /**
     * Multiple-choice mode reads the count from MCGameData on each call. Keyboard mode reads the
     * cache, giving 0 for packs with no entry.
     */
    public int getPackAnswersCount(int pid) {
        int packAnswersCount = 0;

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            packAnswersCount = MCGameData.getPackCorrectCount(pid);
        } else {
            if (packsAnswersCounts.containsKey(pid)) {
                Integer count = packsAnswersCounts.get(pid);
                packAnswersCount = count == null ? 0 : count;
            }
        }

        return packAnswersCount;
    }

    public int getTypeAnswersCount(int tid) {
        int typeAnswersCount = 0;
        if (typesAnswersCounts.containsKey(tid)) {
            Integer count = typesAnswersCounts.get(tid);
            typeAnswersCount = count == null ? 0 : count;
        }
        return typeAnswersCount;
    }

    /**
     * Pack counts are replaced, but type counts are added into the existing map, so reload clears
     * both maps before calling this. Packs unknown to Game.packs are left out of the type totals.
     */
    public void init() {
        if (!ConfigManager.getInstance().isMultipleChoiceMode()) {
            packsAnswersCounts = KBGameData.calcPacksAnswersCounts();
        } else {
            packsAnswersCounts = MCGameData.calcPacksAnswersCounts();
        }

        for (Map.Entry<Integer, Integer> entry : packsAnswersCounts.entrySet()) {
            final int pid = entry.getKey();
            int correctCount = entry.getValue();
            final Pack p = Game.packs.getPack(pid);
            if (p != null) {
                final int tid = p.getTid();
                if (typesAnswersCounts.containsKey(tid)) {
                    // type answers count
                    typesAnswersCounts.put(tid, typesAnswersCounts.get(tid) + correctCount);
                } else {
                    typesAnswersCounts.put(tid, correctCount);
                }
            }
        }

        // Within each type, walking backwards from the last pack, the first pack with answers and
        // every pack before it are force-unlocked. With packs A, B, C, D and answers only in B, A
        // and B are unlocked. Nothing is re-locked here.
        for (Map.Entry<Integer, List<Pack>> entry : Game.packs.getPacksListByTypeMap().entrySet()) {
            List<Pack> typePacks = entry.getValue();
            Pack f = null;
            for (int i = typePacks.size(); i-- > 0; ) {
                Pack pack = typePacks.get(i);

                // walking from the end, find the last pack that has answers
                if (pack.getAnswersCount() > 0 && f == null) {
                    f = pack;
                }
                // force unlock that pack and every pack before it
                if (f != null) {
                    pack.setForceUnlock(true);
                }
            }
        }

    }

    /**
     * The daily puzzle pack counts as solved once the daily puzzle is no longer available. In
     * multiple-choice mode a pack with no stored data counts as unsolved.
     */
    public boolean isLogoSolved(Logo logo) {
        if (logo.getPid() == Config.daily_puzzle_pid) {
            return !Game.daily_puzzle.isDailyAvailable();
        }
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            MCPackData packData = MCGameData.getInstance().getPackData(logo.getPid());
            return packData != null && packData.getCurrentAttempt().isLogoSolved(logo.getLid());
        } else {
            return KBGameData.isLogoSolved(logo);
        }
    }

    public boolean isPackCompleted(Pack pack) {
        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            return MCGameData.isPackCompleted(pack.getPid());
        } else {
            // Keyboard completion compares the count held by Game.answers with the pack's logo
            // total.
            return Game.answers.getPackAnswersCount(pack.getPid()) >= pack.getLogosCount();
        }
    }

    /**
     * In multiple-choice mode the chosen index is saved before checking, so wrong picks are
     * recorded too, and a wrong pick resets the streak and skips the user stats. A wrong keyboard
     * answer returns false with nothing stored. Each correct answer updates user stats, notifies
     * Game.packs and raises the solves-since-sync counter.
     */
    public boolean processAnswer(Logo logo, Pack pack, LogoHints logoHints, String userAnswer, CurrentAttempt currentAttempt) {
        userAnswer = userAnswer.toUpperCase(Locale.ENGLISH);
        String logoName = logo.getName().toUpperCase(Locale.ENGLISH);

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            int answerIndex = logo.calcAnswerIndex(userAnswer);

            currentAttempt.saveAnswer(logo.getLid(), answerIndex);

            MCGameData.saveCurrentAttempt(logo.getPid(), currentAttempt);

            if (!logoName.equals(userAnswer)) {
                User.getInstance().getSpStats().resetMcCorrectStreak();
                return false;
            }

            User.getInstance().getSpStats().incrementMcCorrectStreak();
        } else {
            if (!(logoName.equals(userAnswer) || isClose(logo, logoHints, userAnswer))) {
                return false;
            }

            KBGameData.setLogoSolved(logo);

            updateAnswersCountsKB(pack);
        }

        User.getInstance().updateLogoSolveStats(logo);
        Game.packs.onAnswersCountUpdated();
        Config.logo_solved_since_last_synced++;
        return true;
    }

    /**
     * Completion returns this attempt's correct count before the current and best counts are read.
     * The played logos are saved as the first attempt only when there have been no retakes. That
     * save comes before the played logos are cleared and the game data is saved.
     */
    public void processPackComplete(Pack pack) {
        int pid = pack.getPid();

        int correctCount = MCGameData.setPackComplete(pid);
        int currentCorrectCount = MCGameData.getPackCorrectCount(pid);
        int bestCorrectCount = MCGameData.getPackBestCorrectCount(pid);

        updateAnswersCountsMC(pack, currentCorrectCount, bestCorrectCount, correctCount);

        User.getInstance().updatePackCompleteStatsMC(correctCount);

        if (MCGameData.getPackRetakes(pack.getPid()) == 0) {
            GamePrefs.saveFirstAttemptPlayedLogos(pid, MCGameData.getPackPlayedLogos(pid));
        }

        MCGameData.clearPackPlayedLogos(pid);
        MCGameData.getInstance().saveGameDataInPref(true);

        Game.packs.onAnswersCountUpdated();
    }

    public void reload() {
        CrashReporter.logBreadcrumb("AnswersModel", "Reload");

        // Fresh maps are needed because init adds into the type counts rather than replacing them.
        packsAnswersCounts = new LinkedHashMap<>();
        typesAnswersCounts = new LinkedHashMap<>();

        init();

        EventBus.post(GameEvent.ANSWERS_UPDATED);
    }

    /**
     * Adds one correct answer to the pack and to its type, starting from 0 when there is no entry.
     */
    public void updateAnswersCountsKB(final Pack p) {
        int packAnswersCount = 0;
        if (packsAnswersCounts.containsKey(p.getPid())) {
            packAnswersCount = packsAnswersCounts.get(p.getPid());
        }
        packsAnswersCounts.put(p.getPid(), packAnswersCount + 1);

        final int tid = p.getTid();

        int typeAnswersCount = 0;
        if (typesAnswersCounts.containsKey(tid)) {
            typeAnswersCount = typesAnswersCounts.get(tid);
        }
        typesAnswersCounts.put(tid, typeAnswersCount + 1);
    }

    /**
     * The pack count is replaced with the current attempt's count. The type count changes only
     * when the pack has a positive best count: an existing entry grows by lastWinningCount, while
     * a missing one starts at the best count.
     */
    public void updateAnswersCountsMC(final Pack p, int pack_answers_count, int pack_best_answers_count, int lastWinningCount) {
        final int pid = p.getPid();
        final int tid = p.getTid();

        packsAnswersCounts.put(pid, pack_answers_count);
        if (pack_best_answers_count > 0) {
            if (typesAnswersCounts.containsKey(tid)) {
                typesAnswersCounts.put(tid, typesAnswersCounts.get(tid) + lastWinningCount);
            } else {
                typesAnswersCounts.put(tid, pack_best_answers_count);
            }
        }
    }

    public interface ProcessAnswerCallback {
        void onProcessed(boolean isCorrect);
    }
}
