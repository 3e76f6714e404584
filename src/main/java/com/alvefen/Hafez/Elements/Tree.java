/*
 * A scrolling tree list whose nodes come from a DataProvider. Root nodes are linked into a sibling
 * chain from FirstNode, and drawing, hit testing and height are delegated to that chain at a
 * vertical offset offsety. The offset moves by drag, by fling with decaying speed, by a scrollbar
 * tap, or by gliding toward destoffset after a search. A tap selects a node on down and clicks it
 * on up. Every two seconds a background thread drops the cached bitmaps of nodes not drawn within
 * the last second.
 */
package com.alvefen.Hafez.Elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.alvefen.Hafez.CustomResourceManager;
import com.alvefen.Hafez.GPainterManager;

import java.util.Vector;

public class Tree extends PageElement {

    public static interface DataProvider {
        public Vector<Node> Nodes(Node PNd, Tree Tr);

        public void LeafeClick(Node N);
    }

    Paint P;
    Paint Pline = new Paint();
    Paint EmpMess = new Paint();
    Node FirstNode = null;
    public int RootNodes = 0;
    public String EmptyMessage = "";
    /**
     * onDraw glides toward this target only while it is zero or below; a positive value such as
     * this turns gliding off.
     */
    float destoffset = 10000 - 9000;
    float speed = 0;
    /**
     * Always between -(tree height - view height) and 0, because addoffset clamps it.
     */
    float offsety = 0;
    Node Selected = null;
    float inpadding = 5;
    /**
     * TereeH is the cached tree height; -1 means it must be recomputed.
     */
    float Padding1 = 0, TereeH = -1;
    long lastclear = 0;

    public Tree(Context context, DataProvider D) {
        super(context);
        EmpMess = new Paint();
        EmpMess.setColor(0xff000000);
        EmpMess.setTypeface(CustomResourceManager.GetUIFont(context, Typeface.BOLD));
        EmpMess.setAntiAlias(true);
        EmpMess.setTextSize(CustomResourceManager.SampleWidth * .6f);
        EmpMess.setTextAlign(Align.CENTER);
        dpv = D;
        Border = new Paint();
        Border.setStyle(Style.STROKE);
        Border.setColor(0xffC3B494);
        Border.setAntiAlias(true);
        Bg1 = new Paint();
        Bg1.setColor(0xffffffff);
        Bg2 = new Paint();
        Bg2.setColor(0xffE0E0E0);
        Bg2.setAntiAlias(true);
        Bg1.setAntiAlias(true);
        SelBg = new Paint();
        SelBg.setColor(0xff0C7928);
        SelBg.setAntiAlias(true);
        Text = new Paint();
        Text.setColor(0xff000000);
        LineHeight = CustomResourceManager.GetFitf(getContext(), 90);
        Padding1 = CustomResourceManager.GetFitf(getContext(), 20);
        inpadding = this.Padding1 / 2;
        Text.setTypeface(CustomResourceManager.GetUIFont(getContext(), Typeface.BOLD));
        GPainterManager.FitTextH(LineHeight * 0.8f, Text);
        Text.setAntiAlias(true);
        SelText = new Paint(Text);
        SelText.setColor(0xffffffff);
        // Root nodes are joined into a doubly linked sibling chain; FirstNode stays null when the
        // provider returns none.
        Vector<Node> nds = dpv.Nodes(null, this);
        RootNodes = nds.size();
        Node lastchld = null;
        for (Node Nn : nds) {
            if (FirstNode == null)
                FirstNode = Nn;
            if (lastchld != null)
                lastchld.NextBrother = Nn;

            Nn.PreBrother = lastchld;
            lastchld = Nn;
        }
    }

    Paint Text;
    Paint SelText;
    Paint SelBg;
    Paint Border;
    Paint Bg1, Bg2;

    float LineHeight;

    private float TreeGetHeight() {
        if (FirstNode == null)
            return 0;
        if (this.TereeH == -1) {
            TereeH = FirstNode.TreeHeight();
        }

        return TereeH;
    }

    /**
     * Adds node height plus NodeDistnace for each node reached by GetNext before D. For example,
     * with two 90-high nodes ahead, D sits at 180 + 2 * NodeDistnace. If D is never reached, the
     * full total is returned.
     */
    private float FindHeight(Node D) {
        if (FirstNode == null)
            return 0;
        float y = 0;
        Node N = FirstNode;
        while (N != null) {
            if (N == D)
                return y;
            y += N.GetHeight() + Node.NodeDistnace;
            N = N.GetNext();
        }
        return y;
    }

    /**
     * Rebuilds the root chain as the constructor does, and also clears the selection and the
     * cached height; offsety is left as it is.
     */
    public void reset() {
        FirstNode = null;
        Selected = null;
        TereeH = -1;
        Vector<Node> nds = dpv.Nodes(null, this);
        RootNodes = nds.size();
        Node lastchld = null;
        for (Node Nn : nds) {
            if (FirstNode == null)
                FirstNode = Nn;
            if (lastchld != null)
                lastchld.NextBrother = Nn;

            Nn.PreBrother = lastchld;
            lastchld = Nn;
        }
    }

    /**
     * Clamps to [-(tree height - view height), 0], e.g. tree 1500 and view 1000 give -500..0. A
     * tree shorter than the view ends pinned at 0.
     */
    private void addoffset(float val) {
        offsety -= val;
        float len = TreeGetHeight();
        len -= getHeight();
        if (offsety < -len)
            this.offsety = -len;
        if (offsety > 0)
            offsety = 0;
    }

    DataProvider dpv;

    @Override
    protected void onDraw(Canvas C) {
        // Each frame covers 1/20 of the remaining distance, e.g. from 0 toward -400 it first moves
        // to -20. Once the offset stops changing, because it is clamped or the steps shrink to
        // nothing, the target is cleared.
        if (destoffset <= 0) {
            speed = 0;
            float po = offsety;
            addoffset((offsety - destoffset) / 20f);
            if (po == offsety)
                destoffset = 10000 - 9000;
        } else if (speed != 0) {
            addoffset(-speed);
            // Fling speed decays by a factor of 1.1 per frame and stops below 0.1.
            speed /= 1.1f;
            if (Math.abs(speed) < .1)
                speed = 0;
        }
        if (FirstNode != null)
            FirstNode.DrawChain(C, offsety, Selected, getWidth(),getHeight());
        else
            C.drawText(EmptyMessage, getWidth() / 2, getHeight() / 2, EmpMess);
        DrawScroll(C, TreeGetHeight(), -offsety, 0, 0, getHeight());
        if (System.currentTimeMillis() - lastclear > 2000) {
            DoClear();
            lastclear = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (FirstNode != null) {
            // A touch within twice the scrollbar image width jumps straight to the matching scroll
            // position; other touches select a node.
            if (e.getX() < ScrollBg.getWidth() * 2) {
                offsety = 0;
                addoffset(GetScrollVal(TreeGetHeight(), e.getY(), 0, 0,getHeight()));
            } else {
                destoffset = 10000 - 9000;
                Selected = FirstNode.FindSelChain(offsety, e.getY(),getHeight());
            }
        }
        return true;
    }

    @Override
    public boolean onUp(MotionEvent p1) {
        destoffset = 10000 - 9000;
        if (Selected != null) {
            Selected.Doclick(dpv, getWidth());
        }
        // The cached height is dropped, since a click may open or close nodes.
        TereeH = -1;
        Selected = null;
        return super.onUp(p1);
    }

    public boolean Search(String Word) {
        if (FirstNode != null) {
            destoffset = 10000 - 9000;
            float y = offsety;
            Node N = FirstNode;
            TereeH = -1;
            // Walks nodes in logical order and loads children where haschild, so collapsed nodes
            // are searched too. Only a node that is hidden, or that reaches past the bottom of the
            // view, counts as a match. The match gets its parents opened, a glide target that
            // centres it, and a cleared buffer. Every node visited is marked Trimmed; only the
            // match is unmarked. The search returns false when nothing matches, and true for an
            // empty tree.
            while (N != null) {
                N.Trimmed = true;
                boolean Vis = N.isvisible();
                if ((!Vis || (N.GetHeight() + y > getHeight())) && N.Match(Word)) {
                    N.Trimmed = false;
                    N.OpenAllParents();
                    destoffset = -FindHeight(N) + getHeight() / 2;
                    N.Buffer = null;
                    return true;
                }
                if (Vis)
                    y += N.GetHeight() + Node.NodeDistnace;
                if (N.haschild)
                    N.LoadChilds(dpv);
                N = N.GetNextLogical();
            }
            return false;

        }
        return true;
    }

    @Override
    public void onCancel() {
        destoffset = 10000 - 9000;
        Selected = null;
    }

    @Override
    public boolean onScroll(MotionEvent p1, MotionEvent p2, float p3, float p4) {
        destoffset = 10000 - 9000;
        Selected = null;
        addoffset(p4);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent p1, MotionEvent p2, float p3, float p4) {
        destoffset = 10000 - 9000;
        // onDraw applies the speed through addoffset(-speed) each frame.
        speed = p4 / 25;
        return super.onFling(p1, p2, p3, p4);
    }

    @Override
    public void Destroy() {
        super.Destroy();
        P = null;
        Pline = null;
        EmpMess = null;
        FirstNode = null;
        Text = null;
        SelText = null;
        SelBg = null;
        Border = null;
        Bg1 = null;
        Bg2 = null;
        EmptyMessage = null;
        Selected = null;
        dpv = null;
    }

    /**
     * Runs the clearing and System.gc on a new thread so the draw call is not held up.
     */
    private void DoClear() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Clear(false);
                System.gc();
            }
        }).start();
    }

    /**
     * Advances before checking, so FirstNode's own buffer is never cleared. A later node's buffer
     * is dropped when it has not been drawn for 1000 ms, or always when Forced.
     */
    private void Clear(Boolean Forced) {
        Node N = FirstNode;
        while (N != null) {
            N = N.GetNext();
            if (N == null)
                break;
            if ((Forced || System.currentTimeMillis() - N.lastdrawtime > 1000)) {

                N.Buffer = null;
            }
        }
    }

    public void ClearPage() {
        if (FirstNode != null)
            FirstNode.ClearChain(offsety,getHeight());
    }
}
