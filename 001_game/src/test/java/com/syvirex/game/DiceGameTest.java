/*
 * Tests DiceGame directly: each test fills the dice field with chosen faces, then checks scoring,
 * the upper bonus, totals, holds and the end of the game through its public methods. The points
 * helper is the common path: it checks that previewScore agrees with what scoreCategory then
 * stores, so every scoring case checks both at once. JUnit builds a fresh test object, and so a
 * fresh DiceGame, for each test method, so slots scored in one test never carry into another.
 */
package com.syvirex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DiceGameTest
{
    DiceGame game = new DiceGame();

    /**
     * Writes the faces straight into the package-visible dice field, so no roll is needed. It
     * asserts that the preview equals the stored score and returns that score.
     */
    int points(int category, int[] dice)
    {
        game.dice = dice;
        int preview = game.previewScore(category);
        game.scoreCategory(category);
        assertEquals(preview, game.getScore(category));
        return game.getScore(category);
    }

    @Test
    public void eachCategoryScoresByItsRule()
    {
        // Slot 2 counts only the threes: 3+3+3 = 9, with the 5 and the 1 ignored.
        assertEquals(9, points(2, new int[] { 3, 3, 5, 3, 1 }));
        // Slot 6 pays the sum of all dice, 4+4+4+2+6 = 20, when three faces match. With the same
        // hand, slot 7 gets 0 because only three 4s match.
        assertEquals(20, points(6, new int[] { 4, 4, 4, 2, 6 }));
        assertEquals(0, points(7, new int[] { 4, 4, 4, 2, 6 }));
        assertEquals(25, points(8, new int[] { 2, 2, 5, 5, 5 }));
        assertEquals(30, points(9, new int[] { 1, 3, 4, 5, 6 }));
        assertEquals(0, points(10, new int[] { 2, 3, 4, 5, 5 }));
        assertEquals(50, points(11, new int[] { 6, 6, 6, 6, 6 }));
        assertEquals(17, points(12, new int[] { 1, 2, 3, 5, 6 }));
        // Five alike still earn slot 8's 25, while four alike plus one other die earn 0.
        assertEquals(25, points(8, new int[] { 3, 3, 3, 3, 3 }));
        assertEquals(0, points(8, new int[] { 3, 3, 3, 3, 2 }));
        assertEquals(40, points(10, new int[] { 2, 3, 4, 5, 6 }));
        // Four alike make slot 7 pay the sum, 5*4+4 = 24.
        assertEquals(24, points(7, new int[] { 5, 5, 5, 5, 4 }));
    }

    @Test
    public void failedPatternUsesTheSlotAndUnrolledHandScoresNothing()
    {
        assertEquals(0, points(11, new int[] { 1, 2, 3, 4, 6 }));
        assertTrue(game.isScored(11));
        // After resetTurn no hand has been rolled, so every preview is 0, even for slot 12, which
        // sums the dice.
        game.resetTurn();
        for (int c = 0; c < 13; c++)
            assertEquals(0, game.previewScore(c));
        game.scoreCategory(12);
        assertEquals(0, game.getScore(12));
    }

    @Test
    public void upperBonusPaysAtSixtyThreeNotAtSixtyTwo()
    {
        for (int face = 1; face <= 6; face++)
        {
            // other is face%6+1, so it always differs from face (6 wraps to 1) and never adds to
            // slot face-1. Each upper slot therefore gets 3*face, and the six add to 3*21 = 63.
            int other = face % 6 + 1;
            points(face - 1, new int[] { face, face, face, other, other });
        }
        assertEquals(35, game.upperBonus());
        assertEquals(63 + 35, game.upperTotal());
        // scoreCategory replaces slot 0's 3 with 1+1 = 2, so the upper sum drops to 62 and the
        // bonus is lost.
        points(0, new int[] { 1, 1, 2, 2, 2 });
        assertEquals(0, game.upperBonus());
        assertEquals(62, game.upperTotal());
    }

    @Test
    public void totalsSkipUnscoredSlots()
    {
        // Slot 4 scores 5+5 = 10 and slot 8 scores 25. The eleven unscored slots add nothing, so
        // the total is 35.
        points(4, new int[] { 5, 5, 1, 2, 3 });
        points(8, new int[] { 2, 2, 5, 5, 5 });
        assertEquals(10, game.upperTotal());
        assertEquals(25, game.lowerTotal());
        assertEquals(35, game.totalScore());
    }

    @Test
    public void holdRefusedBeforeFirstRollAndHeldDieKept()
    {
        game.setHeld(2, true);
        assertFalse(game.isHeld(2));
        game.roll();
        int face = game.getDie(2);
        game.setHeld(2, true);
        // Each of twenty rolls must leave the held die's face unchanged.
        for (int i = 0; i < 20; i++)
        {
            game.roll();
            assertEquals(face, game.getDie(2));
        }
    }

    @Test
    public void gameOverOnlyOnceAllThirteenSlotsAreScored()
    {
        // Scoring with no roll still takes each slot, so the game ends only when the thirteenth
        // slot is taken.
        for (int c = 0; c < 12; c++)
        {
            game.scoreCategory(c);
            assertFalse(game.isGameOver());
        }
        game.scoreCategory(12);
        assertTrue(game.isGameOver());
    }
}
