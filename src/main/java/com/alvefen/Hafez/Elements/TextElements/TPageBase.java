/*
 * Lays out one page of text into a doubly linked list of lines, scrolls through that list, and
 * draws it into a cached bitmap with selection highlights, a search menu and a title bar. The
 * constructor loads the text and, in simple mode, lays it out at once; otherwise DrawPage starts a
 * background thread that builds the lines and later marks the page loaded. Lnsadd is the single
 * point where lines join the list, and it fills in each line's AbsoluteY and StartWordOffset,
 * which selection, search and scroll-to-word rely on. TopLine and TopOffset form the shared scroll
 * state read by DrawPage and FindLine and changed by AddOffset. Setting PageBuffer to null is how
 * a change asks GetPage to render again, and the neighbouring pages are generated lazily and
 * cached in Npage and Ppage.
 */
package com.alvefen.Hafez.Elements.TextElements;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.Elements.BaseText;

import java.util.Iterator;
import java.util.Vector;

public class TPageBase
{

	/**
	 * Shared by every page and loaded only once, by the first SetupSpecialLines call; SignW is the
	 * image width plus a fitted margin of 10.
	 */
	public static Bitmap Sign = null;
	public static int SignW = 0;
	/**
	 * Head of the line list that Lnsadd builds; LastLine below is its tail.
	 */
	protected LineBase FirstLine;
	private LineBase LastLine;
	/**
	 * Selection ends in page coordinates, where y is compared with each line's AbsoluteY and not
	 * with screen y.
	 */
	public PointF StartSelect = null;
	public PointF EndSelect = null;
	/**
	 * Neighbouring pages, created on first use by Next and Pre and then kept.
	 */
	public TPageBase Npage = null;
	public TPageBase Ppage = null;
	/**
	 * Offset of TopLine's top edge from TopPadding; AddOffset keeps it between minus TopLine's
	 * height and 0, so the top line may be partly scrolled off.
	 */
	float TopOffset = 0;
	public int Pagenum;
	private String inTitle = null;
	/**
	 * Cached render of the whole view; any code that nulls it forces GetPage to draw again.
	 */
	public Bitmap PageBuffer;
	public Bitmap TitBuffer = null;
	public BaseText TextHandler;
	/**
	 * Page text with a trailing carriage return added; SetupLines reads it once and then sets it
	 * to null.
	 */
	String PageText = null;
	protected LineBase TopLine;
	public String SearchedWord = null;
	public boolean SearchEin = true;
	public int CurSelectedKnub = -1;
	/**
	 * Word index that SetupPageStart scrolls to after layout, where 0 means stay at the first
	 * line.
	 */
	public int StartingWord = 0;
	/**
	 * False when the page text was null; Pre and Next then return null instead of this page.
	 */
	boolean Availabel = true;
	public float TitlOffset = 0;
	/**
	 * Fling velocity that DrawPage applies and decays on each frame it draws.
	 */
	float speed = 0;
	/**
	 * -1 marks the cached text height as stale.
	 */
	float TotalLineHeight = -1;
	/**
	 * Line that DrawPage scrolls toward a step at a time until it sits near the middle of the
	 * view.
	 */
	public LineBase DestLineCenter = null;
	Thread LoadThread;
	boolean Loaded = false;
	boolean Loading = false;
	/**
	 * Spinner frame counter that runs 10 down to 1 and selects Load[loadingid - 1].
	 */
	int loadingid = 10;
	int ScrollLockedPosition;

	public TPageBase(int pagenum, BaseText Bt)
	{
		// SimpleText, when set, overrides the per-page text lookup.
		this.Pagenum = pagenum;
		this.TextHandler = Bt;
		String text;
		if (Bt.SimpleText != null)
			text = Bt.SimpleText;
		else
			text = Bt.GetPageText(Pagenum);
		// A null text leaves the page unavailable and without lines.
		if (text == null)
		{
			Availabel = false;
		} else
		{
			// Repeats the replace because one pass can leave new pairs: three spaces become two
			// and then one.
			while (text.contains("  "))
				text = text.replace("  ", " ");
			// The added return makes the last word end the final line, just as an explicit return
			// does in SetupLines.
			PageText = text + "\r";
			// Simple pages lay out right away; the others wait for the loading thread in DrawPage.
			if (Bt.Simple)
				SetupLines();
		}
	}

	public LineBase GetLastLine()
	{
		return this.LastLine;
	}

	public TPageBase Pre()
	{
		// The generated page is cached even when it is unavailable, so later calls return null
		// without generating it again.
		if (Ppage == null)
			Ppage = TextHandler.GeneratePage(Pagenum - 1);
		if (!Ppage.Availabel)
			return null;
		return Ppage;
	}

	public TPageBase Next()
	{
		if (Npage == null)
			Npage = TextHandler.GeneratePage(Pagenum + 1);
		if (!Npage.Availabel)
			return null;
		return Npage;
	}

	public String GetTitle()
	{
		return inTitle + "/" + TextHandler.farsinum(Pagenum);
	}

	public Bitmap GetPage()
	{
		// Clears any fling, so a DrawPage run from here applies no momentum.
		speed = 0;
		// Renders only when the buffer was cleared; otherwise the existing bitmap is returned
		// unchanged.
		if (PageBuffer == null)
		{
			PageBuffer = Bitmap.createBitmap(TextHandler.getPagewidth(),
					TextHandler.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(PageBuffer);
			// With Pg set and FullText off, the text background is drawn here; otherwise DrawPage
			// fills the canvas with a solid colour.
			if (TextHandler.Pg != null && !TextHandler.FullText)
				TextHandler.DrawTextBg(c, TextHandler.getWidth(),
						TextHandler.getHeight());
			DrawPage(c);
		}
		return PageBuffer;
	}

	public void DrawPage(Canvas c)
	{
		if (TextHandler.Pg == null || TextHandler.FullText)
		{
			if (TextHandler.Nighmode)
				c.drawColor(Color.BLACK);
			else
				c.drawColor(Color.WHITE);

		}
		// Non-simple pages lay out lines on a background thread. Until Loaded is set, only the
		// spinner frame and the title bar are drawn. The thread hands the finished lines to the
		// UI thread, which sets Loaded and nulls PageBuffer so the next GetPage redraws them.
		if (!Loaded && !TextHandler.Simple)
		{
			if (!Loading)
			{
				// Set before the thread starts so that repeated redraws during layout do not start
				// a second thread.
				Loading = true;
				TopOffset = 0;
				new Thread(new Runnable()
				{
					public void run()
					{
						// The special lines of types 1 and 2 are laid out before the body, so
						// Lnsadd places them at the head of the list.
						SetupSpecialLines(1);
						SetupSpecialLines(2);
						SetupLines();
						if (TopLine == null)
							TopLine = FirstLine;
						TextHandler.post(new Runnable()
						{
							public void run()
							{
								Loading = false;
								Loaded = true;
								PageBuffer = null;
							}
						});
					}
				}).start();

			}
			// Centres the current spinner frame; because loadingid counts down and wraps, each
			// redraw shows the next of the ten frames.
			c.drawBitmap(TextHandler.Load[loadingid - 1], (TextHandler
					.getWidth() - TextHandler.Load[loadingid - 1].getWidth()) / 2,
					(TextHandler.getHeight() - TextHandler.Load[loadingid - 1]
							.getHeight()) / 2, null);
			loadingid--;
			if (loadingid == 0)
				loadingid = 10;
			if (TextHandler.Pg != null && !TextHandler.FullText)
			{
				c.drawBitmap(TextHandler.TitleBg, 0, -1, null);
				// TitleBufferoffset lives on the shared Pg, so each page writes its own TitlOffset
				// there before drawing and reads it back after building its TitBuffer.
				TextHandler.Pg.TitleBufferoffset = TitlOffset;
				if (TitBuffer == null)
				{
					TitBuffer = TextHandler.Pg.GenBuffre(
							TextHandler.GetTitles(Pagenum),
							TextHandler.Nighmode);
					TitlOffset = TextHandler.Pg.TitleBufferoffset;
				}
				TextHandler.Pg.DrawTitleBar(c, 0, 0, TitBuffer);
			}

			return;
		}
		if (TextHandler.P == null)
			return;

		if (TextHandler.Autoscroll)
		{
			// AddOffset returns false when the offset did not change, which means the end of the
			// text was reached, so autoscroll stops and the event is raised.
			if (!AddOffset(TextHandler.autoscrollspeed))
			{
				TextHandler.Event(BaseText.AutoScrollDisabled);
				TextHandler.Autoscroll = false;
			}
		} else if (speed != 0)
		{
			AddOffset(speed);
			// Decays the fling by 1.2 per frame; a speed of 12 drops below 0.1 and stops after 27
			// frames.
			speed = speed / 1.2f;
			if (Math.abs(speed) < 0.1f)
				speed = 0;
		}
		// TopOffset is zero or negative, so the first line can begin above the top padding.
		float ry = TextHandler.TopPadding + TopOffset;
		LineBase L;
		boolean hasstartsel = false;
		PointF Startselp = null;
		boolean hasendsel = false;
		PointF Endselp = null;
		// -10 is a marker for a match that was not seen among the drawn lines; it is resolved
		// after the loop.
		float MatchedTop = -10;
		float MatchedCenterx = TextHandler.getWidth() / 2;
		L = TopLine;
		LineBase MidLine = null;
		while (L != null)
		{
			// Checked before the height break so that the line just past the bottom edge still
			// records the match position.
			if (Found != null && L == Found.LineHandler)
			{
				MatchedTop = ry;
				MatchedCenterx = Found.lastDrawnx - Found.w / 2f;
			}
			if (ry > TextHandler.getHeight())
				break;
			// After the loop this holds the last line whose top lies above half the view height.
			if (ry < TextHandler.getHeight() / 2)
				MidLine = L;
			if (TextHandler.SelectNote && L.AcceptSelect())
			{
				boolean Startsel = false;
				boolean Endsel = false;
				boolean Sel = false;
				// Start line: StartSelect.y lies in the half-open span of the line; the end test
				// below also accepts the bottom edge, and lines strictly between the two are fully
				// selected.
				if (StartSelect != null && L.AbsoluteY <= StartSelect.y
						&& L.AbsoluteY + L.lineheight > StartSelect.y)
					Startsel = true;
				if (EndSelect != null && L.AbsoluteY <= EndSelect.y
						&& L.AbsoluteY + L.lineheight >= EndSelect.y)
					Endsel = true;
				if (StartSelect != null && EndSelect != null
						&& L.AbsoluteY > StartSelect.y
						&& L.AbsoluteY < EndSelect.y)
					Sel = true;
				// Both ends on one line: both x values are clamped to the text margins and to no
				// less than the line's x, and the highlight runs from the end x to the start x,
				// since SelectAll puts the start at the right margin.
				if (Startsel && Endsel)
				{
					float lx = L.CalcandGetx(TextHandler.P);
					float xx = StartSelect.x;
					if (xx < TextHandler.TextPaddings)
						xx = TextHandler.TextPaddings;
					if (xx > TextHandler.getPagewidth() - TextHandler.TextPaddings)
						xx = TextHandler.getPagewidth()
								- TextHandler.TextPaddings;
					float xx2 = EndSelect.x;
					if (xx2 < TextHandler.TextPaddings)
						xx2 = TextHandler.TextPaddings;
					if (xx2 > TextHandler.getPagewidth()
							- TextHandler.TextPaddings)
						xx2 = TextHandler.getPagewidth()
								- TextHandler.TextPaddings;
					if (xx2 < lx)
						xx2 = lx;
					if (xx < lx)
						xx = lx;

					c.drawRect(xx2, ry, xx, ry + L.lineheight,
							TextHandler.SelPn);
				} else if (Startsel)
				{
					float lx = L.CalcandGetx(TextHandler.P);
					float xx = StartSelect.x;
					if (xx < TextHandler.TextPaddings)
						xx = TextHandler.TextPaddings;
					if (xx > TextHandler.getPagewidth() - TextHandler.TextPaddings)
						xx = TextHandler.getPagewidth()
								- TextHandler.TextPaddings;
					lx = lx < TextHandler.TextPaddings - 2 ? TextHandler.TextPaddings - 2
							: lx;

					c.drawRect(lx, ry, xx, ry + L.lineheight,
							TextHandler.SelPn);
				} else if (Endsel)
				{
					float lx = L.CalcandGetx(TextHandler.P);
					float xx2 = EndSelect.x;
					if (xx2 < TextHandler.TextPaddings)
						xx2 = TextHandler.TextPaddings;
					if (xx2 > TextHandler.getPagewidth()
							- TextHandler.TextPaddings)
						xx2 = TextHandler.getPagewidth()
								- TextHandler.TextPaddings;
					if (xx2 < lx)
						xx2 = lx;
					c.drawRect(xx2, ry, TextHandler.getPagewidth()
							- TextHandler.TextPaddings + 2, ry + L.lineheight,
							TextHandler.SelPn);
				} else if (Sel)
				{
					float lx = L.CalcandGetx(TextHandler.P);
					c.drawRect(lx, ry, TextHandler.getPagewidth()
							- TextHandler.TextPaddings + 2, ry + L.lineheight,
							TextHandler.SelPn);
				}
				if (Startsel)
				{
					float xx = StartSelect.x;
					if (xx < TextHandler.TextPaddings)
						xx = TextHandler.TextPaddings;
					if (xx > TextHandler.getPagewidth() - TextHandler.TextPaddings)
						xx = TextHandler.getPagewidth()
								- TextHandler.TextPaddings;
					hasstartsel = true;
					// Centres the start handle on the clamped x and lifts it by selop above the
					// line top.
					Startselp = new PointF(xx - TextHandler.SelTop.getWidth()
							/ 2, ry - TextHandler.selop);
				}
				if (Endsel)
				{
					hasendsel = true;
					float xx2 = EndSelect.x;
					if (xx2 < TextHandler.TextPaddings)
						xx2 = TextHandler.TextPaddings;
					if (xx2 > TextHandler.getPagewidth()
							- TextHandler.TextPaddings)
						xx2 = TextHandler.getPagewidth()
								- TextHandler.TextPaddings;
					// Places the end handle so that its bottom sits selop below the line's bottom;
					// it is centred with SelTop's width.
					Endselp = new PointF(xx2 - TextHandler.SelTop.getWidth()
							/ 2,
							ry + L.lineheight - TextHandler.SelBotton.getHeight()
									+ TextHandler.selop);
				}
			}
			L.Draw(c, ry, TextHandler.P);
			ry += L.lineheight;
			L = L.Next;
		}
		// A match that was not drawn is placed at the top edge if its line comes before TopLine
		// and at the bottom edge otherwise.
		if (MatchedTop == -10 && Found != null)
		{
			if (Found.LineHandler.lineid < TopLine.lineid)
				MatchedTop = 0;
			else
				MatchedTop = TextHandler.getHeight();
		}
		// Clear buffers of the lines below the visible area until one reports true
		while (L != null)
		{
			if (L.ClearBuffer())
				break;
			L = L.Next;
		}
		if (DestLineCenter != null)
		{
			// Steps an eighth and a half of the distance between the target and the middle line;
			// 170 gives 20, small steps are raised to ±2 so the approach does not crawl, and below
			// 0.2 the animation ends.
			float dv = (DestLineCenter.AbsoluteY - MidLine.AbsoluteY) / 8.5f;
			if (Math.abs(dv) <= .2)
				DestLineCenter = null;
			else if (Math.abs(dv) <= 2)
			{
				if (dv < 0)
					dv = -2;
				else
					dv = 2;
			}
			AddOffset(dv);
		}
		if (hasstartsel)
		{
			c.drawBitmap(TextHandler.SelTop, Startselp.x, Startselp.y, null);
			if (TextHandler.SelectNote)
			{
				// The note menu sits 100 scaled units above the start handle, clamped between the
				// top and bottom paddings.
				float sy = Startselp.y
						- TextHandler.gv(100);
				if (sy < TextHandler.TopPadding)
					sy = TextHandler.TopPadding;
				if (sy > TextHandler.getHeight() - TextHandler.BottonPadding)
					sy = TextHandler.getHeight() - TextHandler.BottonPadding;
				TextHandler.DrawNoteInMenue(sy, c);
			}
		} else if (TextHandler.SelectNote)
		{
			// With no start handle on screen, the menu goes to the bottom or the top edge
			// depending on whether StartSelect.y is greater than offsetY().
			if (StartSelect.y > offsetY())
				TextHandler.DrawNoteInMenue(TextHandler.getHeight()
						- TextHandler.BottonPadding, c);
			else
				TextHandler.DrawNoteInMenue(TextHandler.TopPadding, c);
		}
		if (hasendsel)
		{
			c.drawBitmap(TextHandler.SelBotton, Endselp.x, Endselp.y, null);
		}
		if (!TextHandler.SelectNote && Found != null)
		{
			// The search menu goes 100 scaled units above the match line, clamped to the paddings,
			// and is centred on the match's last drawn x minus half its width.
			float y = MatchedTop
					- TextHandler.gv(100);
			if (y < TextHandler.TopPadding)
				y = TextHandler.TopPadding;
			if (y > TextHandler.getHeight() - TextHandler.BottonPadding)
				y = TextHandler.getHeight() - TextHandler.BottonPadding;
			TextHandler.DrawSrchInMenue(y, MatchedCenterx, c);
		}
		if (TextHandler.Pg != null && !TextHandler.FullText)
		{
			// Drawn last, so the title bar covers any lines scrolled beneath it.
			c.drawBitmap(TextHandler.TitleBg, 0, -1, null);
			TextHandler.Pg.TitleBufferoffset = TitlOffset;
			if (TitBuffer == null)
			{
				TitBuffer = TextHandler.Pg.GenBuffre(
						TextHandler.GetTitles(Pagenum), TextHandler.Nighmode);
				TitlOffset = TextHandler.Pg.TitleBufferoffset;
			}
			TextHandler.Pg.DrawTitleBar(c, 0, 0, TitBuffer);
		}
	}

	public void ClearBuffer()
	{
		PageBuffer = null;
	}

	public boolean AddOffset(float y)
	{
		boolean Next = true;
		float org = TopOffset;
		// A positive y subtracts from TopOffset and moves the view toward later lines.
		TopOffset -= y;
		// Scrolling back walks TopLine to earlier lines; at the first line the offset clamps to 0
		// and the method returns at once.
		while (TopOffset > 0)
		{
			if (TopLine.Pre != null)
			{
				TopLine = TopLine.Pre;
				TopOffset -= TopLine.lineheight;
			} else
			{
				TopOffset = 0;
				PageBuffer = null;
				if (org == TopOffset)
					Next = false;
				return Next;
			}
		}
		// Scrolling forward moves TopLine past lines that are fully hidden and frees the buffer of
		// each one it leaves.
		while (TopOffset < -TopLine.lineheight)
		{
			if (TopLine.Next != null)
			{
				TopLine.ClearBuffer();
				TopOffset += TopLine.lineheight;
				TopLine = TopLine.Next;
			} else
			{
				break;
			}
		}
		// Measures down from TopLine; if the list ends before the view is filled, A is null
		// afterwards.
		LineBase A = TopLine;
		float Y = TopOffset;
		while (A != null)
		{
			Y += A.lineheight;
			A = A.Next;
			if (Y > TextHandler.getHeight())
				break;
		}
		// When the text ends above the bottom edge less a gap of one tenth of the height, the view
		// is anchored so that LastLine ends at that gap.
		float Gap = TextHandler.getHeight() / 10;
		if (A == null && Y < TextHandler.getHeight() - Gap)
		{
			A = LastLine;
			Y = TextHandler.getHeight() - Gap - A.lineheight;
			while (A != null)
			{
				if (A.Pre == null)
				{
					// The whole text is shorter than the anchored span, so the view returns to the
					// top.
					TopLine = FirstLine;
					TopOffset = 0;
					break;
				}
				A = A.Pre;
				Y -= A.lineheight;
				if (Y <= 0)
				{
					TopLine = A;
					TopOffset = Y;
					break;
				}
			}
		}
		PageBuffer = null;
		// Only TopOffset is compared, so a move that changes TopLine but lands on the same offset
		// also reports false.
		if (org == TopOffset)
			Next = false;
		return Next;
	}

	public void SetSpeed(float y)
	{
		// Reverses the sign and takes a third, so 30 becomes -10.
		speed = -y / 3.0f;
	}

	public LineBase FindLine(float y)
	{
		// Screen coordinates: a y above the first drawn line returns FirstLine, and a y below the
		// drawn lines or past the view returns LastLine.
		float ry = TopOffset + TextHandler.TopPadding;
		if (y < ry)
		{
			return FirstLine;
		}
		LineBase L = TopLine;
		while (L != null)
		{
			if (ry > TextHandler.getHeight())
				break;
			if (y >= ry && y < ry + L.lineheight)
				return L;
			ry += L.lineheight;
			L = L.Next;
		}
		return LastLine;
	}

	/**
	 * Same lookup in page coordinates using AbsoluteY, where the first line starts at 0. Exact
	 * boundary values fall through to LastLine because both comparisons are strict.
	 */
	public LineBase FindLineAbsoulte(float y)
	{
		if (y <= 0)
		{
			return FirstLine;
		}
		LineBase L = FirstLine;
		while (L != null)
		{
			if (y > L.AbsoluteY && y < L.AbsoluteY + L.lineheight)
				return L;
			L = L.Next;
		}
		return LastLine;
	}

	public void ResetPage(float value)
	{
		speed = 0;
		String text;
		// Unlike the constructor, an empty SimpleText is treated as absent here.
		if (TextHandler.SimpleText != null && !"".equals(TextHandler.SimpleText))
			text = TextHandler.SimpleText;
		else
			text = TextHandler.GetPageText(Pagenum);
		TotalLineHeight = -1;

		// Lines are not rebuilt here; FirstLine is nulled so that the next SetupLines starts a new
		// list and scrolls to StartingWord.
		PageText = text + "\r";
		StartingWord = ScrollLockedPosition;
		FirstLine = null;
	}

	public String GetSelText()
	{
		// Both ends are looked up in page coordinates by AbsoluteY.
		LineBase S = FindLineAbsoulte(StartSelect.y);
		LineBase E = FindLineAbsoulte(EndSelect.y);
		float sx = StartSelect.x;
		float ex = EndSelect.x;

		String Res = "";
		// Same line: the text between the two x values in either order.
		if (S.lineid == E.lineid)
			Res = S.GetText(Math.min(sx, ex), Math.max(sx, ex));
		else
		{
			LineBase L = FirstLine;
			while (L != null)
			{
				if (L == S)
				{
					// Across lines the start line gives x 0 to sx, the end line gives ex to the
					// page width, and the lines whose lineid lies between give their full width.
					Res = L.GetText(0, sx);
				} else if (L == E)
				{
					Res += L.GetText(ex, TextHandler.getPagewidth());
				} else if (L.lineid >= S.lineid && L.lineid < E.lineid)
				{
					Res += L.GetText(0, TextHandler.getPagewidth());
				}
				L = L.Next;
			}
		}
		return Res.trim();
	}

	public float GetTextHeight()
	{
		// Caches PageHeight until ResetPage marks it stale again.
		if (TotalLineHeight == -1)
			TotalLineHeight = PageHeight();
		return TotalLineHeight;

	}

	protected void SetupSpecialLines(int type)
	{
		// The sign image is loaded once and shared by every page.
		if (Sign == null)
		{
			Sign = CustomResourceManager.GetFitImage(TextHandler.getContext(),
					"section.png");
			SignW = Sign.getWidth()
					+ (int) CustomResourceManager.GetFit(
							TextHandler.getContext(), 10.0);
		}
		// A null special text adds no lines for that type.
		String S1 = TextHandler.GetSpecialText(Pagenum, type);
		if (S1 != null)
		{
			float wid = TextHandler.getPagewidth() - TextHandler.TextPaddings
					* 2;
			String Txt;
			Txt = S1;
			// Normalises breaks so that each one is followed by exactly one space; "ab\rcd"
			// becomes "ab\r cd" and splits into "ab\r" and "cd", so the return stays on the word
			// that ends the line.
			Txt = Txt.replace("\n ", "\n");
			Txt = Txt.replace("\n", "\n ");
			Txt = Txt.replace("\r ", "\r");
			Txt = Txt.replace("\r", "\r ");
			// Arabic-Indic digits
			Txt = Txt.replace("0", "٠");
			Txt = Txt.replace("1", "١");
			Txt = Txt.replace("2", "٢");
			Txt = Txt.replace("3", "٣");
			Txt = Txt.replace("4", "\u0664");
			Txt = Txt.replace("5", "\u0665");
			Txt = Txt.replace("6", "٦");
			Txt = Txt.replace("7", "٧");
			Txt = Txt.replace("8", "٨");
			Txt = Txt.replace("9", "٩");

			// Consecutive spaces produce empty strings, which are skipped below.
			String[] Words = Txt.split(" ");
			float totw = 0;
			int lid = 1;
			LineBase Cl = new LineBase(lid, this);
			// Special lines use type + 100 for every line, including those started after a return.
			Cl.SetLineType(type + 100);
			int curlinetype = type + 100;
			for (String Word : Words)
			{
				if (Word.equals(""))
					continue;

				String Wrd = Word.trim();
				WordBase WW = new WordBase(Wrd, TextHandler.P,
						curlinetype);
				float W = WW.w;
				// A word wider than the line is split by GEtFitWord; the current line is pushed
				// first, each piece but the last gets its own line, and the last piece continues
				// through the normal wrap below.
				if (W > wid)
				{
					Vector<WordBase> SW = WW.GEtFitWord(wid);
					for (int j = 0; j < SW.size(); j++)
					{
						Lnsadd(Cl);
						Cl = new LineBase(lid, this);
						Cl.SetLineType(curlinetype);
						lid++;
						if (j == SW.size() - 1)
						{
							WW = SW.elementAt(j);
							W = WW.w;
						} else
							Cl.AddWord(SW.elementAt(j));
						totw = 0;
					}
				}
				// totw adds a space for every word, so with a width of 300, a space of 10 and
				// words 100 wide, the third word gives 220 + 100 > 300 and wraps.
				if (totw + W > wid)
				{
					Lnsadd(Cl);
					Cl = new LineBase(lid, this);
					Cl.SetLineType(curlinetype);
					lid++;
					totw = 0;
				}
				totw += TextHandler.space + W;
				Cl.AddWord(WW);
				// A word that carries a return closes its line, marks it hasret and starts a new
				// one.
				if (Word.contains("\r"))
				{
					WW.Returend = true;
					Lnsadd(Cl);
					Cl.hasret = true;
					Cl = new LineBase(lid, this);
					Cl.SetLineType(curlinetype);
					lid++;
					totw = 0;
				}

			}
			// The trailing line is appended only if it holds words.
			if (Cl.Wordssize() > 0)
				Lnsadd(Cl);
			Cl.hasret = true;
		}
	}

	protected void SetupLines()
	{
		float wid = TextHandler.getPagewidth() - TextHandler.TextPaddings * 2;
		String Txt;
		Txt = PageText;
		PageText = null;
		Txt = Txt.replace("\n ", "\n");
		Txt = Txt.replace("\n", "\n ");
		Txt = Txt.replace("\r ", "\r");
		Txt = Txt.replace("\r", "\r ");

		// Arabic-Indic digits
		Txt = Txt.replace("0", "٠");
		Txt = Txt.replace("1", "١");
		Txt = Txt.replace("2", "٢");
		Txt = Txt.replace("3", "٣");
		Txt = Txt.replace("4", "\u0664");
		Txt = Txt.replace("5", "\u0665");
		Txt = Txt.replace("6", "٦");
		Txt = Txt.replace("7", "٧");
		Txt = Txt.replace("8", "٨");
		Txt = Txt.replace("9", "٩");

		// Puts a space outside each brace marker, so "a{|b|}c" splits into "a", "{|b|}" and "c".
		Txt = Txt.replace("{|", " {|");
		Txt = Txt.replace("|}", "|} ");

		String[] Words = Txt.split(" ");
		float totw = 0;
		int lid = 1;
		LineBase Cl = new LineBase(lid, this);
		int curlinetype = 0;
		for (String Word : Words)
		{

			// The marker is removed and switches the current line and the lines that follow to
			// type 1, until a returned word resets the type to 0.
			if (Word.contains("[.L.]"))
			{
				Word = Word.replace("[.L.]", "");
				Cl.SetLineType(1);
				curlinetype = 1;
				Word = Word.trim();
			}
			if (Word.equals(""))
				continue;

			String Wrd = Word.trim();
			WordBase WW = new WordBase(Wrd, TextHandler.P,
					curlinetype);
			float W = WW.w;
			if (W > wid)
			{
				Vector<WordBase> SW = WW.GEtFitWord(wid);
				for (int j = 0; j < SW.size(); j++)
				{
					Lnsadd(Cl);
					Cl = new LineBase(lid, this);
					Cl.SetLineType(curlinetype);
					lid++;
					if (j == SW.size() - 1)
					{
						WW = SW.elementAt(j);
						W = WW.w;
					} else
						Cl.AddWord(SW.elementAt(j));
					totw = 0;
				}
			}
			// Same wrapping rule as SetupSpecialLines: the running width counts a space before
			// every word.
			if (totw + W > wid)
			{
				Lnsadd(Cl);
				Cl = new LineBase(lid, this);
				Cl.SetLineType(curlinetype);
				lid++;
				totw = 0;
			}
			totw += TextHandler.space + W;
			Cl.AddWord(WW);
			if (Word.contains("\r"))
			{
				WW.Returend = true;
				Lnsadd(Cl);
				Cl.hasret = true;
				Cl = new LineBase(lid, this);
				curlinetype = 0;
				lid++;
				totw = 0;
			}

		}
		if (Cl.Wordssize() > 0)
			Lnsadd(Cl);

		Cl.hasret = true;
		// Runs only after the list is complete, because it walks it by StartWordOffset.
		SetupPageStart();

	}

	protected void SetupPageStart()
	{
		try
		{
			if (StartingWord != 0)
			{
				for (LineBase L = FirstLine; L != null; L = L.Next)
				{
					// Picks the first line that starts at or after the wanted word, with no offset
					// into it.
					if (L.StartWordOffset >= StartingWord)
					{
						TopLine = L;
						TopOffset = 0;
						break;
					}
				}

			}
			// Searches again for a pending word and drops it if this page has no match; any
			// exception here is caught, so layout still completes.
			if (SearchedWord != null)
				if (!SearchinPage(SearchedWord, SearchEin))
					SearchedWord = null;
		} catch (Exception e)
		{
		}
	}

	public void MoveUp()
	{
		// A third of the default line height toward later lines; MoveDown goes the same amount
		// back.
		AddOffset(TextHandler.deflineheight / 3.0f);
	}

	public void MoveDown()
	{
		AddOffset(-TextHandler.deflineheight / 3.0f);
	}

	public float PageHeight()
	{
		LineBase L = FirstLine;
		float ry = 0;
		while (L != null)
		{
			ry += L.lineheight;
			L = L.Next;
		}
		// Adds one eighth of the view height as slack, so 40 lines of 30 in a view 800 tall give
		// 1300.
		return ry + TextHandler.getHeight() / 8;
	}

	public void SelectAll()
	{
		// The start goes at the right margin at y 0 and the end at x 0 at the full text height,
		// which passes the last line so FindLineAbsoulte returns LastLine.
		StartSelect = new PointF(TextHandler.getPagewidth()
				- TextHandler.TextPaddings, 0);
		EndSelect = new PointF(0, GetTextHeight());
	}

	public boolean Downed(MotionEvent me)
	{
		// A touch inside the left strip narrower than scrollDistnace scrolls by GetScrollVal and
		// is consumed by returning true.
		if (me.getX() < TextHandler.scrollDistnace)
		{
			AddOffset(TextHandler.GetScrollVal(GetTextHeight(), me.getY(),
					TextHandler.TextPaddings - TextHandler.scrollDistnace,
					TextHandler.TopPadding, TextHandler.PageViewHeight()));
			return true;
		}
		return false;
	}

	public void ResetSearch()
	{
		SearchedWord = null;
		LineBase L = FirstLine;
		while (L != null)
		{
			// Clears the match flags and frees each line buffer so that highlights are drawn
			// again.
			L.matched = false;
			L.ClearBuffer();
			for (WordBase W : L.GetWords())
			{
				W.Matched = false;
			}
			L = L.Next;
		}
	}

	public boolean SearchinPage(String Phr, boolean Ein)
	{
		ResetSearch();
		boolean Finded = false;
		if (Phr.trim().equals(""))
			return Finded;
		// The phrase is split on single spaces into the terms to match.
		String[] R = Phr.split(" ");
		// This local list shadows the Found field.
		Vector<WordBase> Found = new Vector<WordBase>();
		int foundein = 0;
		LineBase L = FirstLine;
		while (L != null)
		{
			for (WordBase W : L.GetWords())
			{
				// Phrase mode: words across line breaks must match the terms in order, and a
				// mismatch drops all progress; for "a b" against "x a b", the a and the b are
				// marked, and only the line holding b is flagged.
				if (Ein)
				{
					if (W.Matchs(R[foundein], true))
					{
						Found.add(W);
						foundein++;
						if (foundein == R.length)
						{
							Iterator<WordBase> iterator = Found.iterator();
							while (iterator.hasNext())
								iterator.next().Matched = true;
							L.matched = true;
							L.ClearBuffer();
							Finded = true;
							Found.clear();
							foundein = 0;
						}
					} else
					{
						foundein = 0;
						Found.clear();
					}
				} else
				{
					// Any-word mode: a word is marked when it matches any term, after which the
					// remaining terms are skipped.
					for (String S : R)
						if (W.Matchs(S, false))
						{
							L.ClearBuffer();
							W.Matched = true;
							L.matched = true;
							Finded = true;
							break;
						}
				}
			}
			L = L.Next;
		}
		// Scrolls to the first match.
		if (Finded)
			FindLineMatched(true);
		return Finded;

	}

	/**
	 * Current search match; DrawPage places the search menu at it, and FindLineMatched moves it
	 * forward.
	 */
	public WordBase Found = null;

	public boolean FindLineMatched(boolean Firttime)
	{
		boolean found = true;
		DestLineCenter = null;
		WordBase Lfound;
		// On the first call, or when there is no current match, scanning starts at the first word
		// of the first line that has words; otherwise it continues after the current match.
		if (Firttime || Found == null)
		{
			LineBase L = FirstLine;
			Vector<WordBase> words = FirstLine.GetWords();
			while (words.size() == 0)
			{
				L = L.Next;
				if (L != null)
					words = L.GetWords();
				else
					break;

			}
			Lfound = words.firstElement();
		} else
			Lfound = Found.NextWord();

		while (Lfound != null)
		{
			// The first marked word becomes Found and its line becomes DestLineCenter, which
			// DrawPage then scrolls toward.
			if (Lfound.Matched == true)
			{
				this.DestLineCenter = Lfound.LineHandler;
				Found = Lfound;
				return found;
			}
			Lfound = Lfound.NextWord();
			if (Lfound == null)
				break;
		}
		// With no further match the result is false and Found keeps its previous word.
		if (Lfound == null)

			found = false;

		return found;

	}

	public void ResetAllLines()
	{
		LineBase L = FirstLine;
		while (L != null)
		{
			L.ClearBuffer();
			L = L.Next;
		}
	}

	public void Destroy()
	{
		StartSelect = null;
		EndSelect = null;
		Npage = null;
		Ppage = null;
		inTitle = null;
		PageBuffer = null;
		TitBuffer = null;
		PageText = null;
		SearchedWord = null;
		LineBase L = FirstLine;
		while (L != null)
		{
			// Next is saved before Destroy so the walk continues whatever Destroy does to the
			// line.
			LineBase N = L.Next;
			L.Destroy();
			L = N;
		}
		FirstLine = null;
		LastLine = null;
		TopLine = null;

	}

	protected void Lnsadd(LineBase Cl)
	{
		// The first line starts the list at AbsoluteY 0 and becomes TopLine with no offset.
		if (FirstLine == null)
		{
			Cl.AbsoluteY = 0;
			TopLine = Cl;
			TopOffset = 0;
			FirstLine = Cl;
		}
		Cl.Pre = LastLine;
		if (LastLine != null)
		{
			// Each line continues from the previous one: a previous line at offset 12 with 7
			// words, y 60 and height 30 gives offset 19 and y 90; the height is read now, so later
			// changes are not reflected.
			Cl.StartWordOffset = LastLine.StartWordOffset
					+ LastLine.GetWordCount();
			Cl.AbsoluteY = LastLine.AbsoluteY + LastLine.lineheight;
			LastLine.Next = Cl;
		}
		LastLine = Cl;

	}

	public int PageStartngWord()
	{
		// Word index at the top of the view, or 0 before any line exists.
		return TopLine == null ? 0 : TopLine.StartWordOffset;
	}

	public float offsetY()
	{
		// Page-coordinate shift of TopLine alone; TopOffset is not included.
		return -TopLine.AbsoluteY;
	}

}
