/*
 * Lays out a poem page by turning PageText into a chain of LineBase lines that fit the text width.
 * Returns, digits and footnote markers are normalised first; the text is then split on spaces and
 * lines wrap on accumulated width. A word wider than a line is broken with GEtFitWord, and a
 * return inside a word closes the line as a paragraph end. Afterwards the top line is restored
 * from StartingWord and a pending search is re-run.
 */
package com.alvefen.Hafez.Elements.TextElements;

import com.alvefen.Hafez.Elements.BaseText;

import java.util.Vector;

public class PoemPage extends TPageBase {
    public PoemPage(int pagenum, BaseText Bt) {
        super(pagenum, Bt);
    }

    @Override
    protected void SetupLines() {
        // Usable width, matching the W that linecalc justifies against.
        float wid = TextHandler.getPagewidth() - (2 * TextHandler.TextPaddings);
        String Txt = PageText;
        PageText = null;
        // These pairs leave each return followed by exactly one space, so splitting on spaces
        // makes the return the last character of its word.
        Txt = Txt.replace("\n ", "\n");
        Txt = Txt.replace("\n", "\n ");
        Txt = Txt.replace("\r ", "\r");
        Txt = Txt.replace("\r", "\r ");
        // ASCII digits become Arabic-Indic digits. Integer.parseInt accepts those, so footnote
        // numbers still parse in WordBase.
        Txt = Txt.replace("0", "\u0660");
        Txt = Txt.replace("1", "\u0661");
        Txt = Txt.replace("2", "\u0662");
        Txt = Txt.replace("3", "\u0663");
        Txt = Txt.replace("4", "\u0664");
        Txt = Txt.replace("5", "\u0665");
        Txt = Txt.replace("6", "\u0666");
        Txt = Txt.replace("7", "\u0667");
        Txt = Txt.replace("8", "\u0668");
        Txt = Txt.replace("9", "\u0669");
        // Puts spaces around footnote markers so each marker becomes its own token.
        Txt = Txt.replace("{|", " {|");
        Txt = Txt.replace("|}", "|} ");
        String[] Words = Txt.split(" ");
        float totw = 0;
        int lid = 1;
        LineBase Cl = new LineBase(lid, this);

        int curlinetype = 0;
        for (String Word : Words) {
            // The [.L.] marker switches the current line and the following ones to LTR until the
            // next return resets the type to RTL; a return that ends the word is kept.
            if (Word.contains("[.L.]")) {
                Word = Word.replace("[.L.]", "");
                Cl.SetLineType(1);
                curlinetype = 1;
                // trim drops a trailing return, so it is added back for the line break test below.
                Word = Word.trim() + (Word.endsWith("\r") ? "\r" : "");
            }
            // Runs of spaces produce empty tokens, which are skipped.
            if (Word.equals(""))
                continue;
            // The trimmed text is what gets measured and stored. Word keeps the return for the
            // check further down.
            String Wrd = Word.trim();
            WordBase WW = new WordBase(Wrd, TextHandler.P, curlinetype);
            float W = WW.w;
            if (W > wid) {
                Vector<WordBase> SW = WW.GEtFitWord(wid);
                // Every piece but the last fills a line of its own; the last piece becomes WW and
                // may share a line with the following words.
                for (int j = 0; j < SW.size(); j++) {
                    if (Cl.Wordssize() > 0)
                        Lnsadd(Cl);
                    Cl = new LineBase(lid, this);
                    Cl.SetLineType(curlinetype);
                    lid++;
                    if (j == SW.size() - 1) {
                        WW = SW.elementAt(j);
                        W = WW.w;
                    } else {
                        Cl.AddWord(SW.elementAt(j));
                    }
                    totw = 0;
                }
            }

            // totw adds a space before each word. With wid 300, totw 250 and W 60, 310 > 300
            // starts a new line.
            if (totw + W > wid) {
                Lnsadd(Cl);
                Cl = new LineBase(lid, this);
                Cl.SetLineType(curlinetype);
                lid++;
                totw = 0;
            }

            totw += TextHandler.space + W;
            Cl.AddWord(WW);
            // A return ends the line after this word, marks that line as a paragraph end and
            // resets following lines to RTL.
            if (Word.contains("\r")) {
                WW.Returend = true;
                Lnsadd(Cl);
                Cl.hasret = true;
                Cl = new LineBase(lid, this);
                curlinetype = 0;
                lid++;
                totw = 0;
            }

        }
        if (Cl.Wordssize() > 0) {
            Lnsadd(Cl);
        }
        // The final line is marked as a paragraph end so it keeps standard spacing.
        Cl.hasret = true;
        try {
            if (StartingWord != 0) {
                for (LineBase L = FirstLine; L != null; L = L.Next) {
                    if (L.StartWordOffset >= StartingWord) {
                        TopLine = L;
                        TopOffset = 0;
                        break;
                    }
                }
            }
            // A search that no longer matches on this page is dropped.
            if (SearchedWord != null) {
                if (!SearchinPage(SearchedWord, SearchEin))
                {
                    SearchedWord = null;
                }
            }
        } catch (Exception e) {
        }
    }
}
