/*
 * Holds one laid-out line of words for a page and draws it right-aligned when LineType is 0 or
 * left-aligned when it is 1. The line is linked to its neighbours through Pre and Next. Before the
 * first draw or position query, linecalc justifies the line once, guarded by the calced flag. It
 * inserts tatweel characters into words to absorb free width, then spreads what remains as the gap
 * spc. Draw renders the line once into an offscreen bitmap and reuses it until ClearBuffer drops
 * it. GetMatchedCX, CalcandGetx and RightEdges repeat the same x walk that DrawCanvas uses, so hit
 * tests and copied text line up with what was drawn.
 */
package com.alvefen.Hafez.Elements.TextElements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import com.alvefen.Hafez.CustomResourceManager;

import java.util.Vector;

public class LineBase {
    /**
     * Owning page; supplies the text handler (page width, paddings, standard space, paints) and
     * the scroll offset used by CheckPosition.
     */
    TPageBase PageHandler;
    /**
     * Kept in insertion order. On RTL lines index 0 is drawn rightmost; on LTR lines the walk
     * starts from the last index, which is drawn leftmost.
     */
    private Vector<WordBase> Words;
    int px;
    boolean matched = false;
    public int LineType = 0; //0 = RTL, 1 = LTR
    public LineBase Pre;
    public LineBase Next;
    public float AbsoluteY = 0;
    /**
     * Set by PoemPage on lines that end a paragraph. Such lines keep the standard word gap instead
     * of being stretched, and GetText ends them with CRLF.
     */
    boolean hasret = false;
    /**
     * Becomes true after the first linecalc, so tatweels are inserted only once even though
     * several methods can trigger justification.
     */
    boolean calced = false;
    /**
     * Gap between words after justification. The x walks in this class add it after every word.
     */
    float spc = 0;
    /**
     * Cached rendering of the line: null until the first Draw and again after ClearBuffer or
     * Destroy.
     */
    private Bitmap LineBuffer=null;
    public float lineheight;
    /**
     * -100 marks a line not drawn since the last ClearBuffer; otherwise it holds the y of the last
     * Draw.
     */
    public float LastRelativeY=-100;

    /**
     * PoemPage makes the first line whose offset reaches its StartingWord the top line.
     */
    public int StartWordOffset=0;
    Paint LP;
    RectF FinalBorder;


    public LineBase(int lid, TPageBase Container) {
        PageHandler = Container;
        Words = new Vector<WordBase>();
        lineid = lid;
        lineheight=PageHandler.TextHandler.deflineheight;
    }

    public void AddWord(WordBase W) {
        W.LineHandler = this;
        if (Words.size() > 0) {
            Words.lastElement().Next = W;
        }
        Words.add(W);
    }

    /**
     * Compares a y in the same space as AbsoluteY plus the page offset: 1 strictly inside the line
     * band, 2 below it, 0 otherwise. With AbsoluteY 100, offset 0 and lineheight 40: y 120 gives
     * 1, 150 gives 2, and 90 or 140 give 0.
     */
    public int CheckPosition(float y) {
        if (y > AbsoluteY + PageHandler.offsetY() && y < AbsoluteY + PageHandler.offsetY() + lineheight) {
            return 1;
        } else {
            if (!(y < AbsoluteY + PageHandler.offsetY()) && y > AbsoluteY + PageHandler.offsetY() + lineheight) {
                return 2;
            } else {
                return 0;
            }
        }
    }

    public void Draw(Canvas cc, float ry, TextPaint P) {
        // Recorded on every call, even when the cached bitmap is reused.
        LastRelativeY=ry;
        if (LineBuffer==null) {
            // The bitmap is page-width wide and lineheight tall, truncated to int. The line is
            // painted at y 0 inside it and later placed at ry with a 2 px horizontal shift.
            LineBuffer =
                    Bitmap.createBitmap(PageHandler.TextHandler.getPagewidth(), (int) lineheight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(LineBuffer);
            DrawCanvas(c, 0, P);
        }
        cc.drawBitmap(LineBuffer, 2.0f, ry, null);
    }

    /**
     * Paints the words onto cc at ry and returns an x near the line's left end. For RTL this is
     * the x after the last word minus 5; for LTR it is the left padding minus 5; for any other
     * type it is 0.
     */
    protected float DrawCanvas(Canvas cc, float ry, TextPaint P) {
        LP = P;
        // Justification must come first because it rewrites word strings and widths and sets spc,
        // all of which the x walk below uses.
        if (calced == false) {
            linecalc(P);
            calced = true;
        }
        float x;
        if (LineType == 0) {
            P.setTextAlign(Paint.Align.RIGHT);
            // x is the right edge of the current word; with right alignment each word is drawn
            // ending at x, then x moves left by its width plus the gap.
            x = PageHandler.TextHandler.getPagewidth() - PageHandler.TextHandler.TextPaddings;
            for (int i = 0; i < Words.size(); i++) {
                final WordBase CW = Words.elementAt(i);
                if (CW.Matched) {
                    if (PageHandler.TextHandler.Nighmode)
                        PageHandler.TextHandler.MatchBg.setColor(0xff000562);
                    else
                        PageHandler.TextHandler.MatchBg.setColor(0xfffffa9d);
                    // The highlight covers the word's box over the full line height, drawn before
                    // the text so the text stays on top.
                    cc.drawRect(x - CW.w, ry, x, ry + lineheight, PageHandler.TextHandler.MatchBg);
                }
                CW.Draw(cc, x, ry, lineheight, P);
                x -= (CW.w + spc);
            }
            return x - 5;
        } else if (LineType == 1) {
            P.setTextAlign(Paint.Align.LEFT);
            // x is the left edge of the current word; with left alignment x then moves right by
            // the width plus the gap.
            x = PageHandler.TextHandler.TextPaddings;
            for (int i = Words.size() - 1; i >= 0; i--) {
                final WordBase CW = Words.elementAt(i);
                if (CW.Matched) {
                    if (PageHandler.TextHandler.Nighmode)
                        PageHandler.TextHandler.MatchBg.setColor(0xff000562);
                    else
                        PageHandler.TextHandler.MatchBg.setColor(0xfffffa9d);
                    cc.drawRect(x, ry, x + CW.w, ry + lineheight, PageHandler.TextHandler.MatchBg);
                }
                CW.Draw(cc, x, ry, lineheight, P);
                x += (CW.w + spc);
            }
            return PageHandler.TextHandler.TextPaddings - 5;
        }
        return 0;
    }

    /**
     * Returns the centre x of the first matched word, walking the line as DrawCanvas does. For
     * example, RTL with page width 400, padding 10, widths 50 then 60, spc 5 and the second word
     * matched: x goes 390, then 335, and the result is 335 - 30 = 305. With no match, it returns
     * the walk's end minus 5.
     */
    public float GetMatchedCX() {
        if (calced == false) {
            // No paint is passed here, so the text handler's own paint is used for the one-time
            // justification.
            linecalc(PageHandler.TextHandler.P);
            calced = true;
        }
        float x;
        if (LineType == 0) {
            x = PageHandler.TextHandler.getPagewidth() - PageHandler.TextHandler.TextPaddings;
            for (int i = 0; i < Words.size(); i++) {
                if (Words.elementAt(i).Matched)
                    return x - Words.elementAt(i).w / 2;
                x -= (Words.elementAt(i).w + spc);
            }
            return x - 5;
        } else if (LineType == 1) {
            x = PageHandler.TextHandler.TextPaddings;
            for (int i = Words.size() - 1; i >= 0; i--) {
                if (Words.elementAt(i).Matched)
                    return x + Words.elementAt(i).w / 2;
                x += (Words.elementAt(i).w + spc);
            }
            return x - 5;
        }
        return 0;
    }

    /**
     * Clamps x so it never lies left of the line's text start. If CalcandGetx gives 120, x 100
     * returns 120 and x 200 returns 200.
     */
    public float getlinex(float x, TextPaint P) {
        float mxx = CalcandGetx(P);
        if (!(x < mxx))
            return x;
        return mxx;
    }

    /**
     * For RTL, subtracts every word and gap from the right edge and then 5 more. With page 400,
     * padding 10, widths 50 and 60 and spc 5: 390 - 55 - 65 - 5 = 265. LTR lines simply return the
     * left padding.
     */
    public float CalcandGetx(TextPaint P) {
        if (calced == false) {
            linecalc(P);
            calced = true;
        }
        float x;
        if (LineType == 0) {
            x = PageHandler.TextHandler.getPagewidth() - PageHandler.TextHandler.TextPaddings;
            for (int i = 0; i < Words.size(); i++) {
                x -= Words.elementAt(i).w + spc;
            }
            return x - 5;
        } else if (LineType == 1) {
            return PageHandler.TextHandler.TextPaddings;
        }
        return 0;
    }

    /**
     * Fits the words to the usable width W, first by tatweels and then by widening the gaps.
     * Example: W 380 with widths 100 and 120, space 10 and tatweel width 6 gives purew 230 and
     * tatc (380 - 230) / 6 = 25.
     */
    protected void linecalc(TextPaint P) {
        if (hasret == false) {
            float tatweelwidth = CustomResourceManager.getTextWidth(P, PageHandler.TextHandler.Tatweel + "");
            float W = PageHandler.TextHandler.getPagewidth() - 2 * PageHandler.TextHandler.TextPaddings;
            int wc = Words.size();
            float purew = 0;
            int i;
            for (i = 0; i < Words.size(); i++) {
                purew += Words.elementAt(i).w + PageHandler.TextHandler.space;
            }
            purew -= PageHandler.TextHandler.space;
            // Truncates toward zero, so a line already as wide as W, or wider, gets no tatweels.
            int tatc = (int) ((W - purew) / tatweelwidth);
            boolean ta = false;
            // spread the free width over the words as tatweel characters
            while (tatc > 0) {
                // a pass in which no word takes a tatweel ends the spreading
                boolean added = false;
                for (i = 0; i < Words.size(); i++) {
                    // Each word inserts at most the remaining budget and reports how many it
                    // inserted.
                    int tt = Words.elementAt(i).AddTatweel(tatc);
                    tatc -= tt;
                    if (tt > 0) {
                        ta = true;
                        added = true;
                    }
                    if (tatc <= 0) {
                        break;
                    }
                }
                if (added == false)
                    break;
            }
            // Widths are measured again because the inserted tatweels changed the word strings.
            // purew now counts text only, while pw includes the standard spaces.
            purew = 0;
            float pw = 0;
            for (i = 0; i < Words.size(); i++) {
                float nw = CustomResourceManager.getTextWidth(P, Words.elementAt(i).W);
                purew += nw;
                Words.elementAt(i).w =nw;
                pw += (PageHandler.TextHandler.space + nw);
            }
            pw -= PageHandler.TextHandler.space;
            // If tatweels went in and another still fits beside standard spaces, justification
            // restarts from the new widths to place more.
            if (ta && W - pw > tatweelwidth) {
                linecalc(P);
                return;
            }
            if (wc > 1) {
                // Whatever width the text leaves is shared equally between the gaps: text widths
                // 160 and 200 in W 380 give spc 20.
                spc = (W - purew) / (wc - 1);
            } else {
                spc = PageHandler.TextHandler.space;
            }
        } else {
            spc = PageHandler.TextHandler.space;
        }
    }


    int lineid;

    public boolean Clear(boolean Accepted) {
        if (Accepted) {
            return false;
        } else {
            return false;
        }
    }

    public boolean AcceptSelect() {
        return true;
    }

    public void SetLineType(int linetype) {
        // A request for type 0 is ignored, so a line once switched to LTR stays LTR.
        if (linetype == 0)
            return;
        LineType = linetype;
    }

    /**
     * The right edge of each stored word, summed in the order DrawCanvas draws the line.
     */
    private float[] RightEdges() {
        float[] r = new float[Words.size()];
        float x;
        // For LTR lines the right edge is the word's left x plus its width.
        if (LineType == 1) {
            x = PageHandler.TextHandler.TextPaddings;
            for (int i = Words.size() - 1; i >= 0; i--) {
                r[i] = x + Words.elementAt(i).w;
                x += (Words.elementAt(i).w + spc);
            }
        } else {
            x = PageHandler.TextHandler.getPagewidth() - PageHandler.TextHandler.TextPaddings;
            for (int i = 0; i < Words.size(); i++) {
                r[i] = x;
                x -= (Words.elementAt(i).w + spc);
            }
        }
        return r;
    }

    /**
     * Hit tests take each word with the gap on its right, and return the last non-blank word
     * reached, so a blank word under xx yields its nearest preceding non-blank word.
     */
    public WordBase FindWord(float xx) {
        float[] x = RightEdges();
        WordBase W = null;
        for (int i = 0; i < Words.size(); i++) {
            if (!Words.elementAt(i).OrgW.trim().equals(""))
                W = Words.elementAt(i);
            // A word is hit when xx lies between its left edge and its right edge plus the gap.
            // With right edge 200, w 50 and spc 5, xx from 150 to 205 exclusive hits it.
            if (xx < x[i] + spc && xx > x[i] - Words.elementAt(i).w) {
                return W;
            }
        }
        return W;
    }

    /**
     * Collects the words whose right edge falls after s and up to e; footnote markers are
     * written as their number in parentheses, and paragraph-ending lines add a CRLF.
     */
    public String GetText(float s, float e) {
        String R = "";
        float[] x = RightEdges();
        for (int i = 0; i < Words.size(); i++) {
            // A word is taken when its right edge lies in the half-open range (s, e].
            if (x[i] > s && x[i] <= e) {
                if (Words.elementAt(i).SubNum > 0)
                    R += "(" + Words.elementAt(i).SubNum + ") ";
                else
                    R += Words.elementAt(i).OrgW + " ";
            }
        }
        if (hasret)
            R += "\r\n";
        return R;
    }

    private boolean Contains(String[] t, int SearchMethod) {//SearchMethod : 0 = Equal, 1 = Single Word Function, 2 = Search anyword after split
        // Returns on the first word that satisfies the chosen method.
        for (WordBase w : Words) {
            if (SearchMethod == 0) {
                if (w.OrgW.equals(t[0]))
                    return true;
            } else if (SearchMethod == 1) {
                if (w.OrgW.contains(t[0]))
                    return true;
            } else {
                for (String Ts : t) {
                    if (w.OrgW.contains(Ts))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Plain substring test against each word's standardised text, with no removal of the
     * characters RemoveErab drops.
     */
    public boolean FindText(String its) {
        for (WordBase W : Words) {
            if (W.OrgW.contains(its))
                return true;
        }
        return false;
    }

    public float RelativeY(){
        return LastRelativeY;
    }
    public int GetWordCount() {
        return Words.size();
    }

    /**
     * Returns true when no bitmap was cached and false when one was dropped. Either way
     * LastRelativeY returns to -100.
     */
    public boolean ClearBuffer(){
        LastRelativeY=-100;
        if(LineBuffer==null)
            return true;
        LineBuffer=null;
        return false;
    }

    /**
     * Unlinks the line and destroys its words. Words becomes null, so any later call that touches
     * it throws NullPointerException.
     */
    void Destroy() {
        Next = null;
        Pre = null;
        if (Words != null) {
            for (WordBase w : Words) {
                w.Destroy();
            }
            Words.clear();
            Words = null;
        }
        LineBuffer=null;
        PageHandler = null;
        LP = null;
        FinalBorder = null;
    }

    int Wordssize() {
        return Words.size();
    }

    public Vector<WordBase> GetWords() {
        return Words;
    }

    /**
     * Skips following lines that have no words; null when the chain ends.
     */
    WordBase GetNextWord() {
        LineBase N = Next;
        while (N != null) {
            if (N.GetWords().size() > 0)
                return N.GetWords().firstElement();
            N = N.Next;
        }
        return null;
    }

    public boolean Selectable(){
        // A line made of a single blank word cannot be selected.
        if(Words.size()==1 && Words.firstElement().OrgW.trim().equals(""))
            return false;
        return true;
    }

}
