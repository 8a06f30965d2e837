package evaluationitem;

/**
 * One phoneme (an initial or a final) of an evaluated syllable.
 */
public class PhonemeResult {

    /** dp_message, as for the syllable: 0 when the phoneme was read. */
    public int dpType;

    /** perr_msg: 0 when the phoneme was pronounced right, otherwise the kind of error. */
    public int extra;
}
