/*
 * Holds the state of one solitaire dice game: five dice, a held flag per die, thirteen category
 * scores, the roll count for the turn and a phase flag. A turn runs resetTurn, then one or more
 * roll calls with setHeld between them, then scoreCategory, which records points and zeroes the
 * roll count, while newGame clears every score. hasOfAKind and hasStraight build per-face counts
 * from the dice and are used by both scoreCategory and previewScore, which compute points the same
 * way but only scoreCategory stores them. The totals read the scores array and skip unscored
 * slots.
 */
package com.syvirex.game;

import java.util.Random;

/**
 * This is the model for a Yahtzee-style dice game with five dice and
 * thirteen score categories.
 * 
 */

public class DiceGame
{
    /**
     * Static, so every game instance draws from the same generator.
     */
    protected final static Random random = new Random();

    /**
     * Face values set by roll, or -1 for every die after resetTurn; the pattern checks treat any
     * -1 as an unrolled hand and score it as nothing.
     */
    int[] dice = null;
    /**
     * Parallel to dice; roll leaves a die unchanged while its flag is set.
     */
    boolean[] held = null;
    /**
     * Indexed by category 0 to 12, where 0 to 5 are the upper faces and 6 to 12 the lower
     * categories listed in scoreCategory; -1 marks a category not yet scored, so a scored zero
     * stays distinct from an unused slot.
     */
    int[] scores = null;
    /**
     * Rolls made in the current turn; Main shows 3 minus this value as the rolls left.
     */
    int rolls;
    /**
     * 101 before the first roll of a turn and 102 after it; setHeld ignores changes while it is
     * 101.
     */
    int phase;
    
    /**
     * Creates a game in the new state.
     */
    public DiceGame()
    {
        rolls = 0;
        phase = 101;
        dice = new int[5];
        held = new boolean[5];
        scores = new int[13];
        for (int i = 0; i < scores.length; i++)
            scores[i] = -1;
        // newGame repeats the score reset and also sets every die to -1 and clears the holds, so
        // the arrays must be allocated before this call.
        newGame();
    }
    
    /**
     * Computes the points the current dice earn in the category and stores them even when zero, so
     * a failed pattern still uses up the slot; out-of-range categories score nothing and setScore
     * ignores them.
     */
    public void scoreCategory(int category)
    {

        int points = 0;

        switch(category)
        {
            // Upper section: category c counts only dice showing c+1, e.g. category 2 with dice
            // 3,3,5,3,1 gives 3+3+3 = 9.
            case 0: case 1: case 2: case 3: case 4: case 5:
                for (int j = 0; j < dice.length; j++)
                {
                    int value = dice[j];
                    if (value == category + 1)
                        points += value;
                }
                break;
            case 6: // 3 of a kind
                // Pays the sum of all five dice, e.g. 4,4,4,2,6 gives 20.
                if (hasOfAKind(3)) points = diceTotal();
                break;
            case 7: // 4 of a kind
                if (hasOfAKind(4)) points = diceTotal();
                break;
            case 8: // full
                int[] counts = new int[6];
                for (int j = 0; j < dice.length; j++)
                {
                    // Stops at the first unrolled die; because resetTurn clears all dice together,
                    // an unrolled hand leaves every count at zero and scores nothing.
                    if (dice[j] == -1) break;
                    counts[dice[j] - 1]++;
                }

                int distinct = 0;
                int hasThree = 0;
                for (int k = 0; k < counts.length; k++)
                {
                    distinct += (counts[k] > 0 ? 1 : 0);
                    // Set when some face appears exactly three times.
                    hasThree |= (counts[k] == 3 ? 1 : 0);
                }

                // Two distinct faces with one shown three times means the other is shown twice,
                // e.g. 2,2,5,5,5 gives 25; a single distinct face, five of a kind, also pays 25.
                if (distinct == 1 || (distinct == 2 && hasThree != 0))
                    points = 25;

                break;
            case 9: // small straight
                // Four consecutive faces, e.g. 1,3,4,5,6 holds the run 3-4-5-6 and pays 30.
                if (hasStraight(4))
                    points = 30;
                break;
            case 10: // large straight
                if (hasStraight(5))
                    points = 40;
                break;
            case 11: // yahtzee!
                if (hasOfAKind(5))
                    points = 50;
                break;
            case 12: // chance
                points = diceTotal();
                break;
            default:
                break;
        }
        // Every category, matched or not, receives a stored score here, which is what isScored and
        // isGameOver read.
        setScore(category, points);
        // Only the roll count is cleared; dice and holds stay until the caller runs resetTurn.
        setRolls(0);
        
    }

    /**
     * Adds only the scored upper categories and pays 35 once they reach 63, e.g. three of each
     * face gives 3+6+9+12+15+18 = 63.
     */
    public int upperBonus()
    {
        int total = 0;
        for (int j = 0; j <= 5; j++)
            if (scores[j] != -1) total += scores[j];
        return (total > 62 ? 35 : 0);
    }

    //
    // Accessors:
    //
    
    /**
     * Returns the number currently facing up on a die.
     * @param which zero-based die index.
     * @return the value of the die.
     */
    public int getDie(int which)
    {
        // The index is not checked, so it must be 0 to 4.
        return dice[which];
    }
    
    /**
     * Returns the sum of the dice values.
     * @return  sum of the dice as they are currently rolled.
     */
    public int diceTotal()
    {
        int total = 0;
        for (int j = 0; j < dice.length; j++)
        {
            // Any unrolled die makes the whole total 0 rather than a partial sum.
            if (dice[j] == -1) return 0;
            total += dice[j];
        }
        return total;
    }

    /**
     * Tells whether a die is currently set aside.
     * @param which die index.
     * @return <code>true</code> if this die is locked in place.
     */
    public boolean isHeld(int which)
    {
        return held[which];
    }

    /**
     * Returns the number of dice used by this game.
     * @return number of dice used by the game.
     */
    public int diceCount()
    {
        return 5;
    }
    
    /**
     * Returns the number of times the player has already rolled the
     * dice in the current turn.
     * @return Number of times the dice have been rolled this turn.
     */
    public int getRolls()
    {
        return rolls;
    }

    /**
     * Returns the player's score for a category.
     * @param category unique ID number for a score category, from 0 to 12.
     * @return current score for that category, or -1 if the category has
     * not been scored or is out of range.
     */
    public int getScore(int category)
    {
        // An out-of-range category gives -1, the same as an unscored one.
        int score = -1;
        if ((category >= 0) && (category <= 12))
            score = scores[category];
        return score;
    }
    
    /**
     * Retrieves the amount of points the dice will score under a given category,
     * without actually scoring it.
     * @param category unique ID number for a score category, from 0 to 12.
     * @return calculated score for the category, or 0 if the category is not
     * applicable.
     */
    public int previewScore(int category)
    {

        // Repeats scoreCategory's arithmetic without touching scores or rolls, so a screen can
        // show what a choice would earn; out-of-range categories give 0.
        int points = 0;

        switch(category)
        {
            case 0: case 1: case 2: case 3: case 4: case 5 :
                for (int j = 0; j < dice.length; j++)
                {
                    int value = dice[j];
                    if (value == category + 1)
                        points += value;
                }
                break;
            case 6: // 3 of a kind
                if (hasOfAKind(3)) points = diceTotal();
                break;
            case 7: // 4 of a kind
                if (hasOfAKind(4)) points = diceTotal();
                break;
            case 8: // full
                int[] counts = new int[6];
                for (int j = 0; j < dice.length; j++)
                {
                    // Unlike scoreCategory, an unrolled die returns 0 at once; with all dice
                    // unrolled both paths give 0.
                    if (dice[j] == -1) return 0;
                    counts[dice[j] - 1]++;
                }

                int distinct = 0;
                int hasThree = 0;
                for (int k = 0; k < counts.length; k++)
                {
                    distinct += (counts[k] > 0 ? 1 : 0);
                    hasThree |= (counts[k] == 3 ? 1 : 0);
                }

                if (distinct == 1 || (distinct == 2 && hasThree != 0))
                    points = 25;

                break;
            case 9: // small straight
                if (hasStraight(4))
                    points = 30;
                break;
            case 10: // large straight
                if (hasStraight(5))
                    points = 40;
                break;
            case 11: // yahtzee!
                if (hasOfAKind(5))
                    points = 50;
                break;
            case 12: // chance
                points = diceTotal();
                break;
            default:
                break;
        }
        return points;
        
    }
    
    /**
     * Calculates the total points for the lower (2nd) section.
     * @return sum of scores in the lower section.
     */
    public int lowerTotal()
    {
        // Unscored lower slots, still -1, are skipped instead of lowering the sum.
        int total = 0;
        for (int j = 6; j <= 12; j++)
            if (scores[j] != -1) total += scores[j];
        return total;
    }

    /**
     * Calculates the player's total score, including the upper bonus (if 
     * applicable).
     * @return sum of scores for the current game.
     */
    public int totalScore()
    {
        // The upper bonus reaches this total only through upperTotal.
        return upperTotal() + lowerTotal();
    }

    /**
     * Calculates the total points for the upper (1st) section.
     * @return sum of scores in the upper section (including the upper bonus).
     */
    public int upperTotal()
    {
        int total = 0;
        for (int j = 0; j <= 5; j++)
            if (scores[j] != -1) total += scores[j];
        // The bonus is added here, so totalScore already includes it.
        return total + upperBonus();
    }

    /**
     * Checks if dice contain N of a kind
     * @param count minimum number of dice that must show the same face.
     * @return true if some face appears at least count times
     */
    public boolean hasOfAKind(int count)
    {
        boolean found = false;

        // counts[f-1] holds how many dice show face f.
        int[] counts = new int[6];
        for (int j = 0; j < dice.length; j++)
        {
            if (dice[j] == -1) return false;
            counts[dice[j] - 1]++;
        }

        for (int j = 0; j < counts.length; j++)
        {
            // A match needs at least count dice, so five of a kind also satisfies counts of 3 and
            // 4.
            if (counts[j] >= count)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Checks if dice contain a straight
     * @param length minimum length of the straight
     * @return true if dice have a straight of the minimum length
     */
    public boolean hasStraight(int length)
    {
        boolean found = false;

        int[] counts = new int[6];
        for (int j = 0; j < dice.length; j++)
        {
            if (dice[j] == -1) return false;
            counts[dice[j] - 1]++;
        }

        int run = 0;
        for (int k = 0; k < counts.length; k++)
        {
            // The run grows across faces that appear and restarts at a missing face; e.g. dice
            // 2,3,4,5,5 give run 0,1,2,3,4 over faces 1 to 5, reaching 4 for a small straight but
            // never 5 for a large one.
            run = (counts[k] == 0 ? 0 : run + 1);
            if (run >= length)
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Tells if every score category has been scored.
     * @return <code>true</code> if the game is over.
     */
    public boolean isGameOver()
    {
        boolean over = true;
        for (int i = 0; i < scores.length; i++)
        {
            // The game ends only when all 13 categories hold a score.
            if (!isScored(i))
            {
                over = false;
                break;
            }
        }
        return over;
    }
    
    /**
     * Tells if a score category has been selected by the player in the 
     * current game.
     * @param category score category, from 0 to 12.
     * @return <code>true</code> if the player has already scored this
     * category in the current game, <code>false</code> if not.
     */
    public boolean isScored(int category)
    {
        boolean scored = false;
        if ((category >= 0) && (category <= 12))
            scored = (scores[category] != -1);
        return scored;
    }

    //
    // Mutators:
    //
    
    /**
     * Resets all scores to their initial state.
     */
    public void newGame()
    {
        // Also clears the dice and holds, so a new game starts at the beginning of a turn.
        resetTurn();
        for (int i = 0; i <= 12; i++)
            scores[i] = -1;
    }
    
    /**
     * Sets all dice to un-rolled state, roll count zero, and none of the
     * dice held.  This method should be called before the first roll in this
     * turn.
     */
    public void resetTurn()
    {
        for (int i = 0; i < dice.length; i++)
        {
            // -1 marks the die unrolled until the next roll.
            dice[i] = -1;
            held[i] = false;
        }
        rolls = 0;
        // Locks the holds until the first roll of the new turn.
        phase = 101;
    }
    
    /**
     * Performs a roll and sets the values of the dice to random state.
     */
    public void roll()
    {
        for (int i = 0; i < dice.length; i++)
        {
            if (!held[i])
                dice[i] = (Math.abs(random.nextInt()) % 6) + 1;
        }
        // The count is not capped here; callers compare it with 3.
        rolls += 1;
        phase = 102;
    }
    
    /**
     * Changes the held status of a die.
     * @param which die index.
     * @param value held (true) or not held (false).
     */
    public void setHeld(int which, boolean value)
    {
        // Holding is refused before the first roll of a turn, so the dice remain all unrolled
        // until then.
        if (phase == 101) return;
        held[which] = value;
    }
    
    public void setRolls(int count)
    {
        rolls = count;
    }

    /**
     * Records a score for a category.
     * @param category Unique score category identifier, from 0 to 12.
     * @param value Amount of points to record for this category.
     */
    public void setScore(int category, int value)
    {
        // An out-of-range category is ignored without error.
        if ((category >= 0) && (category <= 12))
            scores[category] = value;
    }

}
