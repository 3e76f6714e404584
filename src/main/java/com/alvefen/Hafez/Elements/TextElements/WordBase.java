/*
 * Represents one word of a line. OrgW keeps the standardised source text for search and copying, W
 * is the drawn string that justification may stretch with tatweels, and w is W's measured width. A
 * token wrapped in {| |} becomes a footnote marker with a number and an id; it is drawn between «
 * and » with the text handler's subtitle paints and opens a subtitle when clicked. Words chain
 * through Next within a line, and NextWord continues into following lines. Static helpers
 * normalise letters and strip a character range for matching.
 */
package com.alvefen.Hafez.Elements.TextElements;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import com.alvefen.Hafez.CustomResourceManager;

import java.util.Vector;

public class WordBase {
    LineBase LineHandler;
    public String OrgW;
    public Boolean ReSplitNeede = false;
    String W;
    public float w;
    /**
     * Last x passed to Draw; -1 until the word is drawn.
     */
    public float lastDrawnx = -1;
    public boolean Matched = false;
    public boolean Returend = false;
    Paint PP;
    public WordBase Next;
    boolean Paybutton = false;
    /**
     * Footnote number, 0 for ordinary words.
     */
    int SubNum = 0;
    int Subid = 0;
    int linetype;
    /**
     * Width at construction, raised by a factor of 1.2 for footnote markers.
     */
    float orgw;

    public WordBase(String W, Paint P, int lt) {
        if (W == null)
            W = "";
        this.W = W;
        OrgW = Standardize(W);
        linetype = lt;
        PP = P;
        // Measured on the text with its marker braces still in place; only the local copy loses
        // them below.
        w = CustomResourceManager.getTextWidth(PP, W);
        orgw = w;
        if (W.contains("{|") && W.contains("|}")) {
            W = W.replace("{|", "");
            W = W.replace("|}", "");
            // "{|3=12|}" gives SubNum 3 and Subid 12, and "{|3|}" gives Subid 0; parts that do not
            // parse become 0.
            String[] R = W.split("=");
            SubNum = toi(R[0]);
            Subid = R.length > 1 ? toi(R[1]) : 0;
            orgw = w * 1.2f;
        }
    }

    // letters that connect to the following letter and can be stretched with a tatweel
    private boolean Tatweelable(char l) {
        if (l == 1576)
            return true;
        if (l == 1600)
            return false;
        if ((l >= 1578 && l <= 1582) || (l >= 1646 && l <= 1647)
                || (l >= 1656 && l <= 1671) || (l >= 1690 && l <= 1727)
                || (l >= 1740 && l <= 1742) || (l >= 1744 && l <= 1745)
                || (l >= 1786 && l <= 1788)) {
            return true;
        } else if (l >= 1587 && l <= 1607)
            return true;
        return false;
    }

    private int toi(String v) {
        int i = 0;
        try {
            i = Integer.parseInt(v);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Walks W and inserts a tatweel after each character that qualifies together with its
     * successor. It stops once c insertions are made and returns how many it made. Callers pass a
     * positive c; the early return fires when c reaches 0.
     */
    public int AddTatweel(int c) {
        int n = 0;
        for (int i = 0; i < W.length(); i++) {
            final char ch = W.charAt(i);
            if (Tatweelable(ch) && NextTatweelable(i)) {
                c--;
                final String P1 = W.substring(0, i + 1);
                String P2 = "";
                if (i <= W.length())
                    P2 = W.substring(i + 1);
                W = P1 + LineHandler.PageHandler.TextHandler.Tatweel + P2;
                n++;
                if (c == 0)
                    return n;
            }
        }
        return n;
    }

    /**
     * False at the end of the word or before a listed separator or punctuation character.
     * Characters in the three ranges are stepped over recursively, so the answer depends on the
     * next character outside them.
     */
    private boolean NextTatweelable(int i) {
        if (i + 1 < W.length()) {
            final char c = W.charAt(i + 1);
            if (c >= 8192 && c <= 8204)
                return false;
            switch (c) {
                case 32:
                case 33:
                case 40:
                case 41:
                case 42:
                case 44:
                case 45:
                case 46:
                case 63:
                case 58:
                case 59:
                case 60:
                case 62:
                case 91:
                case 93:
                case 95:
                case 126:
                case 1548://"،"
                case 160:
                case 5760:
                case 6158:
                case 8239:
                case 8287:
                case 12288:
                case 65279:
                case 1567:
                    return false;
                default:
                    if (c >= 1552 && c <= 1562)
                        return NextTatweelable(i + 1);
                    if (c >= 1611 && c <= 1645)
                        return NextTatweelable(i + 1);
                    if (c >= 1750 && c <= 1773)
                        return NextTatweelable(i + 1);
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the baseline that centres text vertically on f. With top -30 and bottom 10 the
     * midpoint is -10, so f 20 gives baseline 30.
     */
    public float Cen(float f, Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return f - ((fm.bottom + fm.top) / 2);
    }

    public void Draw(Canvas cc, float x, float ry, float lineheight, TextPaint P) {
        lastDrawnx = x;
        if (SubNum != 0) {
            // The marker is centred in the word's box, which lies left of x on an RTL line and
            // right of it on an LTR one.
            float cx = LineHandler.LineType == 1 ? x + w / 2 : x - w / 2;
            // The text handler's current word uses Subtext2 and every other marker uses Subtext.
            if (LineHandler.PageHandler.TextHandler.CurWord == this)
                cc.drawText("«" + LineHandler.PageHandler.TextHandler.farsinum(SubNum) + "»", cx,
                        ry + LineHandler.PageHandler.TextHandler.Cen((lineheight / 2), LineHandler.PageHandler.TextHandler.Subtext2),
                        LineHandler.PageHandler.TextHandler.Subtext2);
            else
                cc.drawText("«" + LineHandler.PageHandler.TextHandler.farsinum(SubNum) + "»", cx,
                        ry + LineHandler.PageHandler.TextHandler.Cen((lineheight / 2), LineHandler.PageHandler.TextHandler.Subtext),
                        LineHandler.PageHandler.TextHandler.Subtext);
        } else {
            // Uses the alignment DrawCanvas set, so x is the right edge on RTL lines and the left
            // edge on LTR ones.
            cc.drawText(W, x, ry + Cen(lineheight / 2, P), P);
        }
    }

    public boolean PerformClick() {
        // Acts on the text handler's CurWord rather than this word; returns true only when that
        // word is a footnote marker.
        if (LineHandler.PageHandler.TextHandler.CurWord.SubNum != 0) {
            LineHandler.PageHandler.TextHandler.ShowSubtitle(LineHandler.PageHandler.TextHandler.CurWord.Subid,
                    LineHandler.PageHandler.TextHandler.CurWord.SubNum);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Splits OrgW greedily character by character into pieces whose measured width stays within
     * wid. Each piece keeps this word's paint and line type.
     */
    public Vector<WordBase> GEtFitWord(float wid) {
        String sw = "";
        Vector<WordBase> Ws = new Vector<WordBase>();
        for (int i = 0; i < OrgW.length(); i++) {
            String nc = OrgW.charAt(i) + "";
            float totw = CustomResourceManager.getTextWidth(PP, sw);
            float tw = CustomResourceManager.getTextWidth(PP, nc);
            if (totw + tw > wid) {
                Ws.add(new WordBase(sw, PP, linetype));
                sw = "";
            }
            sw += nc;
        }
        if (!sw.equals(""))
            Ws.add(new WordBase(sw, PP, linetype));
        return Ws;
    }

    public void ClearlineBuffer() {
        if (LineHandler != null)
            LineHandler.ClearBuffer();
    }

    void Destroy() {
        W = null;
        OrgW = null;
        PP = null;
        LineHandler = null;
    }


    public static String Standardize(String s) {
        return s.replace("\u0649", "\u06cc").replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
    }

    /**
     * Standardises first, then drops every character with code 1611 to 1631.
     */
    public static String RemoveErab(String s) {
        final String s1 = Standardize(s);

        String R = "";
        int v;
        for (int i = 0; i < s1.length(); i++) {
            v = s1.charAt(i);
            if (v < 1611 || v > 1631)
                R += s1.charAt(i);
        }
        return R;
    }

    /**
     * With Ein the standardised phrase must equal the whole word. Otherwise it must occur in the
     * word after RemoveErab; the phrase itself is not stripped.
     */
    public boolean Matchs(String Phr, boolean Ein) {
        final String s = Standardize(Phr);
        if (Ein) {
            return s.equals(OrgW);
        } else {
            return RemoveErab(OrgW).contains(s);
        }
    }

    WordBase NextWord() {
        // Within a line the Next link is used; at a line end GetNextWord finds the first word of
        // the next non-empty line.
        if (Next != null)
            return Next;
        return LineHandler.GetNextWord();
    }


}
