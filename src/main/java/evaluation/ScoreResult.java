package evaluation;

import java.util.ArrayList;

import evaluationitem.SentenceResult;

/**
 * The pronunciation evaluator's result for one reading: its total score and its sentences, in
 * the order read.
 */
public class ScoreResult {

    /** total_score of the reading, 0 to 100. */
    public float totalScore;

    public ArrayList<SentenceResult> sentences = new ArrayList<>();
}
