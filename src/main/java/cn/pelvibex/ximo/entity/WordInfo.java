package cn.pelvibex.ximo.entity;

import java.io.Serializable;

/**
 * One character of a poem line: the character, the same with its tone mark, its pinyin, and
 * whether the learner's reading of it was wrong.
 */
public class WordInfo implements Serializable {
    private String word;
    private String tone_word;
    private String spell;
    private boolean spell_error;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getTone_word() {
        return tone_word;
    }

    public void setTone_word(String tone_word) {
        this.tone_word = tone_word;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public boolean isSpell_error() {
        return spell_error;
    }

    public void setSpell_error(boolean spell_error) {
        this.spell_error = spell_error;
    }
}
