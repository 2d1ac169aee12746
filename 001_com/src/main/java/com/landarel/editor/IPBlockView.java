package com.landarel.editor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.CellRendererPane;
import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;

/**
 * <p>Title: AHL Editor Framework</p>
 *
 * <p>Description: Editor View for block elements of HTML</p>
 *
 */
public class IPBlockView extends BlockView {
    /**
     *
     * @param elem Element
     * @param axis int
     */
    public IPBlockView(Element elem, int axis) {
        super(elem, axis);

        sub_pos_alloc = new Rectangle();
        ur_rec = new Rectangle();
        br_rec = new Rectangle();

        dr_major_req = new SizeRequirements();
        dr_minor_req = new SizeRequirements();
        ur_major_req = new SizeRequirements();
        ur_minor_req = new SizeRequirements();
        r_constr = new Dimension();
    }

    public final static int SUB_NONE = -1;
    public final static int SUB_BEFORE_START = 1;
    public final static int SUB_AFTER_START = 2;
    public final static int SUB_BEFORE_END = 3;
    public final static int SUB_AFTER_END = 4;

    /**
     * Tracks position in the original document represented by the
     * ElementView view with the subpositon information.
     * See getSubPositionAllocation
     */
    protected static class SubPositionTracker {
        private Rectangle alloc = new Rectangle();
        private int loc = -1;
        private View view = null;

        public SubPositionTracker() {
        }

        /**
         * Returns the allocation on SubPositiinTrackder
         *
         * @return Shape
         */
        public Shape getAllocation() {
            return alloc;
        }

        /**
         * Returns sub loction of SubPositionTracker
         *
         * @return int
         */
        public int getLocation() {
            return loc;
        }

        /**
         * Returns View of subPositionTracker
         *
         * @return View
         */
        public View getView() {
            return view;
        }

        /**
         * Sets SubPosition information on the given subpostion tracker.
         *
         * @param loc int
         * @param view View
         * @param a Shape
         */
        public void setSubpositionInfo(int loc, View view, Shape a) {
            this.loc = loc;
            this.view = view;
            if (a != null) {
                Rectangle rec;
                if (a instanceof Rectangle) {
                    rec = (Rectangle) a;
                } else {
                    rec = a.getBounds();
                }
                alloc.setBounds(rec);
            }
        }

        /**
         * Returns the string represenatation of this object.
         *
         * @return String
         */
        public String toString() {
            String element = "null";
            if (view != null) {
                element = view.getElement().toString();
            }
            return "Stracker element: " + element +
                " sub_loc: " + loc;
        }
    }

    /**
     * Returns the renderer pane which is implemented as
     * a CellRenderPane. It helps render upper and down renderer's
     * components.
     *
     * @return CellRendererPane
     */
    public static CellRendererPane getRendererPane() {
        return renderer_pane;
    }

    /**
     * Returns the shared subPositionTracker.
     *
     * @return SubpositionTracker
     */
    public static SubPositionTracker getSubPostionTracker() {
        return stracker;
    }

    /**
     * Renderer pane for this view, which is shared
     * between all the editor views subtypes.
     */
    private static CellRendererPane renderer_pane = new CellRendererPane();

    /**
     * Subpostion tracker shared between all the
     * editor views subtypes.
     */
    static SubPositionTracker stracker = new SubPositionTracker();

    private SizeRequirements ur_major_req; //upper renderer requirements
    private SizeRequirements ur_minor_req;

    private SizeRequirements dr_major_req; //down renderer requirements
    private SizeRequirements dr_minor_req;

    /** allocated area for renderer*/
    Rectangle ur_rec;

    /** allocated area for renderer*/
    Rectangle br_rec;

    /** layout dimension for this view */
    Dimension layout_dimension = new Dimension();

    /** the prefered area for down renderer*/
    Dimension pref_down = new Dimension();

    /** the prefered area for upper renderer*/
    Dimension pref_up = new Dimension();

    Rectangle sub_pos_alloc;

    /** minor span used by the last layout */
    private int minor_span;

    private Rectangle ur_alloc = new Rectangle(0, 0, 0, 0);
    private Rectangle dr_alloc = new Rectangle(0, 0, 0, 0);

    private Dimension r_constr;

    /**
     * Records the preferred sizes of the renderers and raises the given
     * requirements to the larger renderer minimum width.
     *
     * @param r SizeRequirements
     */
    void adjustSizeRequirements(SizeRequirements r) {
        Component c_start = getRenderer(TagViewRenderer.ELEMENT_START, false, null /*no constraints*/);

        if (c_start != null) {
            pref_up.setSize(c_start.getPreferredSize());
        } else {
            pref_up.setSize(0, 0);
        }

        int start_min = c_start == null ? 0 : c_start.getMinimumSize().width;

        Component c_end = getRenderer(TagViewRenderer.ELEMENT_END, false, null);

        if (c_end != null) {
            pref_down.setSize(c_end.getPreferredSize());
        } else {
            pref_down.setSize(0, 0);
        }

        int end_min = c_end == null ? 0 : c_end.getMinimumSize().width;

        int max_min = Math.max(end_min, start_min);if (r.minimum < max_min) {
            r.preferred = max_min;
            r.minimum = max_min;
        }
    }

    private int calculateAlignmentX(float align, Rectangle alloc, int width) {
        if (align == 0f) {
            return alloc.x;
        }
        if (align == 1f) {
            return (alloc.x + alloc.width) - width;
        }
        return (alloc.x + (alloc.width / 2)) - (width / 2);
    }

    /**
     * Returns the size requirement of the overall view on major space
     * requirement. The size requirement includes the size requirement of
     * upper renderer and down renderer, if any.
     *
     * @param axis int
     * @param r SizeRequirements
     * @return SizeRequirements
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis,
            SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        checkRendererRequirements(r_constr);

        r.minimum += ur_major_req.preferred + dr_major_req.preferred;
        r.preferred += ur_major_req.preferred + dr_major_req.preferred;

        return r;
    }

    /**
     * Returns the size requirement of the overall view on minor space
     * requirement. The size requirement includes the size requirement of
     * upper renderer and down renderer, if any.
     *
     * @param axis int
     * @param r SizeRequirements
     * @return SizeRequirements
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis,
        SizeRequirements r) {
        r = super.calculateMinorAxisRequirements(axis, r);
        checkRendererRequirements(r_constr);

        int r_min = Math.max(ur_minor_req.minimum, dr_minor_req.minimum);
        if (r_min > r.minimum) {
            r.preferred = r_min;
            r.minimum = r_min;
        }
        return r;
    }

    private void checkRendererRequirements(Dimension constraints) {
        Component cstart;
        Component cend;
        cstart = getRenderer(TagViewRenderer.ELEMENT_START, false, constraints);

        if (cstart != null) {
            if (getAxis() == X_AXIS) {
                ur_major_req.minimum = cstart.getMinimumSize().width;
                ur_major_req.preferred = cstart.getPreferredSize().width;
                ur_major_req.maximum = cstart.getMaximumSize().width;
                ur_major_req.alignment = cstart.getAlignmentX();

                ur_minor_req.minimum = cstart.getMinimumSize().height;
                ur_minor_req.preferred = cstart.getPreferredSize().height;
                ur_minor_req.maximum = cstart.getMaximumSize().height;
                ur_minor_req.alignment = cstart.getAlignmentY();
            } else {
                ur_minor_req.minimum = cstart.getMinimumSize().width;
                ur_minor_req.preferred = cstart.getPreferredSize().width;
                ur_minor_req.maximum = cstart.getMaximumSize().width;
                ur_minor_req.alignment = cstart.getAlignmentX();

                ur_major_req.minimum = cstart.getMinimumSize().height;
                ur_major_req.preferred = cstart.getPreferredSize().height;
                ur_major_req.maximum = cstart.getMaximumSize().height;
                ur_major_req.alignment = cstart.getAlignmentY();
            }
        } else {
            ur_major_req.maximum = ur_major_req.preferred = ur_major_req.minimum = 0;
            ur_major_req.alignment = .5f;
            ur_minor_req.maximum = ur_minor_req.preferred = ur_minor_req.minimum = 0;
            ur_minor_req.alignment = .5f;
        }

        cend = getRenderer(TagViewRenderer.ELEMENT_END, false, constraints);
        if (cend != null) {
            if (getAxis() == X_AXIS) {
                dr_major_req.minimum = cend.getMinimumSize().width;
                dr_major_req.preferred = cend.getPreferredSize().width;
                dr_major_req.maximum = cend.getMaximumSize().width;
                dr_major_req.alignment = cend.getAlignmentX();

                dr_minor_req.minimum = cend.getMinimumSize().height;
                dr_minor_req.preferred = cend.getPreferredSize().height;
                dr_minor_req.maximum = cend.getMaximumSize().height;
                dr_minor_req.alignment = cend.getAlignmentY();
            } else {
                dr_minor_req.minimum = cend.getMinimumSize().width;
                dr_minor_req.preferred = cend.getPreferredSize().width;
                dr_minor_req.maximum = cend.getMaximumSize().width;
                dr_minor_req.alignment = cend.getAlignmentX();

                dr_major_req.minimum = cend.getMinimumSize().height;
                dr_major_req.preferred = cend.getPreferredSize().height;
                dr_major_req.maximum = cend.getMaximumSize().height;
                dr_major_req.alignment = cend.getAlignmentY();
            }
        } else {
            dr_major_req.maximum = dr_major_req.preferred = dr_major_req.minimum = 0;
            dr_major_req.alignment = .5f;
            dr_minor_req.maximum = dr_minor_req.preferred = dr_minor_req.minimum = 0;
            dr_minor_req.alignment = .5f;
        }
    }

    private int getAlignmentOffset(float alignment, int c_width, int o_width) {
        int offset = Math.round(c_width * alignment);
        offset = alignment <= 0.5 ? Math.max(0, offset - (o_width / 2)) :
            Math.min(c_width - o_width, offset - (o_width / 2));

        return offset;
    }

    /**
     * Returns the allocation that end renderer got on this view
     *
     * @return Rectangle
     */
    public Rectangle getEndRendererAllocation() {
        return dr_alloc;
    }

    /**
     * Returns the inside allocation on this view
     *
     * @param a Shape
     * @return Rectangle
     */
    protected Rectangle getInsideAllocation(Shape a) {
        Rectangle rec = super.getInsideAllocation(a);
        if (getAxis() == Y_AXIS) {
            //vertical rendering
            rec.y += ur_major_req.preferred;
            rec.height -= ur_major_req.preferred + dr_major_req.preferred;
        } else {
            //horizontal rendering
            rec.x += ur_major_req.preferred;
            rec.width -= ur_major_req.preferred + dr_major_req.preferred;
        }
        return rec;
    }

    /**
     * Returns the next position in the east/west direction, stepping
     * through the sub positions of the upper and down renderers.
     *
     * @param pos int
     * @param b Position
     * @param a Shape
     * @param direction int
     * @param biasRet Bias
     * @return int
     * @exception BadLocationException
     */
    protected int getNextEastWestVisualPositionFrom(int pos,
            Position.Bias b, Shape a,
            int direction, Position.Bias[] biasRet) throws BadLocationException {
        int subpos = stracker.getLocation();

        if (pos == -1 && subpos == -1) {
            //starting location
            int ret_subpos;
            ret_subpos = direction == WEST ?
                (isBottomRendererValid() ? SUB_AFTER_END : SUB_NONE) :
                (isUpperRendererValid() ? SUB_BEFORE_START : SUB_NONE);

            View view = direction == WEST ?
                (isBottomRendererValid() ? this : null) :
                (isUpperRendererValid() ? this : null);

            stracker.setSubpositionInfo(ret_subpos, view, a);
        } else if ( (subpos != -1) && stracker.getView().equals(this)) {
            if (direction == WEST) {
                if (subpos == SUB_AFTER_END) {
                    stracker.setSubpositionInfo(SUB_BEFORE_END, this, a);
                    biasRet[0] = b;
                    return pos;
                } else if (subpos == SUB_AFTER_START) {
                    stracker.setSubpositionInfo(SUB_BEFORE_START, this, a);
                    biasRet[0] = b;
                    return pos;
                } else if (subpos == SUB_BEFORE_END) {
                    stracker.setSubpositionInfo(SUB_NONE, null, null);
                    return super.getNextEastWestVisualPositionFrom(-1, b, a,
                        direction, biasRet);
                } else {
                    if (subpos == SUB_BEFORE_START) {
                        stracker.setSubpositionInfo(SUB_NONE, null, null);
                        return -1;
                    }
                }
            } else {
                //Not west.


                if (subpos == SUB_BEFORE_START) {
                    stracker.setSubpositionInfo(SUB_AFTER_START, this, a);
                    biasRet[0] = b;
                    return pos;
                } else if (subpos == SUB_BEFORE_END) {
                    stracker.setSubpositionInfo(SUB_AFTER_END, this, a);
                    biasRet[0] = b;
                    return pos;
                } else if (subpos == SUB_AFTER_START) {
                    stracker.setSubpositionInfo(SUB_NONE, null, null);
                    return super.getNextEastWestVisualPositionFrom(-1, b, a,
                        direction, biasRet);
                } else {
                    if (subpos == SUB_AFTER_END) {
                        stracker.setSubpositionInfo(SUB_NONE, null, null);
                        return -1;
                    }
                }
            }
        }

        int ret_pos = super.getNextEastWestVisualPositionFrom(pos, b, a,
            direction, biasRet);

        if (ret_pos == -1) {
            if (direction == WEST && isUpperRendererValid()) {
                stracker.setSubpositionInfo(SUB_AFTER_START, this, a);
                biasRet[0] = b;
                return pos;
            } else {
                if (direction == EAST && isBottomRendererValid()) {
                    stracker.setSubpositionInfo(SUB_BEFORE_END, this, a);
                    biasRet[0] = b;
                    return pos;
                }
            }
        }
        return ret_pos;
    }

    /**
     * Returns the next allocation of position in the north/south
     * direction.
     *
     * @param pos int
     * @param b Position
     * @param a Shape
     * @param direction int
     * @param biasRet Bias
     * @return int
     * @exception BadLocationException
     */
    protected int getNextNorthSouthVisualPositionFrom(int pos,
            Position.Bias b, Shape a,
            int direction, Position.Bias[] biasRet) throws BadLocationException {
        int subpos = stracker.getLocation();
        if (pos == -1 && subpos == -1) {
            //starting location
            int ret_subpos;
            ret_subpos = direction == NORTH ?
                (isBottomRendererValid() ? SUB_AFTER_END : SUB_NONE) :
                (isUpperRendererValid() ? SUB_BEFORE_START : SUB_NONE);

            View view = direction == NORTH ?
                (isBottomRendererValid() ? this : null) :
                (isUpperRendererValid() ? this : null);

            stracker.setSubpositionInfo(ret_subpos, view, a);
        } else if ( (subpos != -1) && stracker.getView().equals(this)) {
            if (direction == NORTH) {
                if (subpos == SUB_AFTER_START || subpos == SUB_BEFORE_START) {
                    stracker.setSubpositionInfo(SUB_NONE, null, null);
                    return -1;
                } else if (subpos == SUB_AFTER_END || subpos == SUB_BEFORE_END) {
                    stracker.setSubpositionInfo(SUB_NONE, null, null);
                    return super.getNextNorthSouthVisualPositionFrom(-1, b, a,
                        direction, biasRet);
                }
            } else {
                //Not north.
                if (subpos == SUB_AFTER_START || subpos == SUB_BEFORE_START) {
                    stracker.setSubpositionInfo(SUB_NONE, null, null);
                    return super.getNextNorthSouthVisualPositionFrom(-1, b, a,
                        direction, biasRet);
                } else if (subpos == SUB_AFTER_END || subpos == SUB_BEFORE_END) {
                    stracker.setSubpositionInfo(SUB_NONE, null, null);
                    return -1;
                }
            }
        }
        int ret_pos = super.getNextNorthSouthVisualPositionFrom(pos, b, a,
            direction, biasRet);

        if (ret_pos == -1) {
            if (direction == NORTH && isUpperRendererValid()) {
                stracker.setSubpositionInfo(SUB_AFTER_START, this, a);
                biasRet[0] = b;
                return pos;
            } else {
                if (direction == SOUTH && isBottomRendererValid()) {
                    stracker.setSubpositionInfo(SUB_BEFORE_END, this, a);
                    biasRet[0] = b;
                    return pos;
                }
            }
        }
        return ret_pos;
    }

    /**
     * Returns the renderer for the given type( start, end ).
     *
     * @param type int
     * @param is_selected boolean
     * @param pref_size Dimension
     * @return Component
     */
    Component getRenderer(int type, boolean is_selected, Dimension pref_size) {
        JEditorPane pane = (JEditorPane) getContainer();
        return ( (IPEditorKit) pane.getEditorKit()).getDefaultTagViewRenderer().
            getTagViewRendererComponent(pane, getElement(), type, is_selected,
                                        pref_size);
    }

    /**
     * Returns the allocation of partial position in upper renderer
     * of this view as Shape ( Rectangle )
     *
     * @return Rectangle
     */
    public Rectangle getStartRendererAllocation() {
        return ur_alloc;
    }

    /**
     * Returns the allocation of sub position in upper/down renderer
     *
     * @param sub_pos int
     * @return Rectangle
     */
    public Rectangle getSubPositionAllocation(int sub_pos) {
        if (sub_pos == SUB_NONE || sub_pos == 0) {
            return null;
        }

        sub_pos_alloc.width = 0;
        if (sub_pos == SUB_BEFORE_START) {
            //before start renderer
            sub_pos_alloc.x = ur_alloc.x;
            sub_pos_alloc.y = ur_alloc.y;
            sub_pos_alloc.height = ur_alloc.height;
        } else if (sub_pos == SUB_AFTER_START) {
            //after start renderer
            sub_pos_alloc.x = ur_alloc.x + ur_alloc.width;
            sub_pos_alloc.y = ur_alloc.y;
            sub_pos_alloc.height = ur_alloc.height;
        } else if (sub_pos == SUB_BEFORE_END) {
            //before end renderer
            sub_pos_alloc.x = dr_alloc.x;
            sub_pos_alloc.y = dr_alloc.y;
            sub_pos_alloc.height = dr_alloc.height;
        } else if (sub_pos == SUB_AFTER_END) {
            //after end renderer
            sub_pos_alloc.x = dr_alloc.x + dr_alloc.width;
            sub_pos_alloc.y = dr_alloc.y;
            sub_pos_alloc.height = dr_alloc.height;
        }

        return (Rectangle) sub_pos_alloc.clone();
    }

    /**
     * Returns the sub position (upper, down) at the given point.
     *
     * @param x int
     * @param y int
     * @param a Shape
     * @return int
     */
    public int getSubPositionLocation(int x, int y, Shape a) {
        Rectangle rec;
        if (a instanceof Rectangle) {
            rec = (Rectangle) a;
        } else {
            rec = a.getBounds();
        }

        if (y >= dr_alloc.y &&
            y <= (dr_alloc.y + dr_alloc.height)) { //lower
            if (x <= dr_alloc.x + (dr_alloc.width / 2)) { //bottom/left
                return SUB_BEFORE_END;
            } else if (x > dr_alloc.x + (dr_alloc.width / 2)) { //bottom/right
                return SUB_AFTER_END;
            } else {
                return SUB_NONE;
            }
        } else if (y >= ur_alloc.y &&
                   y <= ur_alloc.y + ur_alloc.height) { //top
            if (x <= ur_alloc.x + (ur_alloc.width / 2)) { //upper left
                return SUB_BEFORE_START;
            } else if (x > ur_alloc.x + (ur_alloc.width / 2)) { //upper/right
                return SUB_AFTER_START;
            } else {
                return SUB_NONE;
            }
        }
        return SUB_NONE;
    }

    /**
     * Returns whether the renderer of the given type lies inside the
     * selection between dot and mark.
     *
     * @param type int
     * @param dot_rec Rectangle
     * @param mark_rec Rectangle
     * @return boolean
     */
    private boolean intersects(int type, Rectangle dot_rec, Rectangle mark_rec) {
        //need to consider if the selection starts from inside
        Rectangle tag_rec = type == TagViewRenderer.ELEMENT_START ?
            ur_alloc : dr_alloc;
        //order the rectangles so that start is the one that comes first
        //(upper line, or same line and further left).
        Rectangle start = mark_rec;
        Rectangle end = dot_rec;
        if (dot_rec.y < mark_rec.y) {
            start = dot_rec;
            end = mark_rec;
        } else if (dot_rec.y == mark_rec.y && dot_rec.x < mark_rec.x) {
            start = dot_rec;
            end = mark_rec;
        }
        if (tag_rec.y >= start.y && tag_rec.y <= end.y) {
            if ( (tag_rec.y == start.y && tag_rec.x != start.x) ||
                (tag_rec.y == end.y &&
                 tag_rec.x + tag_rec.width != end.x)) {
                return false;
            }
            return true; //it falls inside the selection
        }
        return false;
    }

    /**
     * Returns whether down renderer of this view is valid to render.
     *
     * @return boolean
     */
    public boolean isBottomRendererValid() {
        if (dr_alloc.width == 0 || dr_alloc.height == 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns whether the given sub postion is with in the down renderer allocation.
     *
     * @param x int
     * @param y int
     * @param a Shape
     * @return boolean
     */
    boolean isInBottomRenderer(int x, int y, Shape a) {
        Rectangle rec;
        if (a instanceof Rectangle) {
            rec = (Rectangle) a;
        } else {
            rec = a.getBounds();
        }

        if ( (x >= dr_alloc.x) && (x <= dr_alloc.x + dr_alloc.width) &&
            (y >= dr_alloc.y) &&
            y <= (dr_alloc.y + dr_alloc.height)) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the given sub postion is with in the upper renderer allocation.
     *
     * @param x int
     * @param y int
     * @param a Shape
     * @return boolean
     */
    boolean isInUpperRenderer(int x, int y, Shape a) {
        Rectangle rec;
        if (a instanceof Rectangle) {
            rec = (Rectangle) a;
        } else {
            rec = a.getBounds();
        }

        if ( (x >= ur_alloc.x) && (x <= ur_alloc.x + ur_alloc.width) &&
            (y >= ur_alloc.y) &&
            y <= (ur_alloc.y + ur_alloc.height)) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether this view is selected.
     *
     * @param type int
     * @return boolean
     */
    private boolean isSelected(int type) {
        JEditorPane pane = (JEditorPane) getContainer();
        if (pane == null) {
            return false;
        }

        Caret caret = pane.getCaret();
        if (! (caret instanceof IPCaret)) {
            return false;
        }

        Rectangle dot_alloc = ( (IPCaret) caret).getDotAllocation();
        Rectangle mark_alloc = ( (IPCaret) caret).getMarkAllocation();
        if (dot_alloc == null || mark_alloc == null) {
            return false;
        }

        if ( (dot_alloc.x != mark_alloc.x) || (dot_alloc.y != mark_alloc.y)) {
            return intersects(type, dot_alloc, mark_alloc);
        }
        return false;
    }

    /**
     * Returns whether upper renderer of this view is valid to render.
     *
     * @return boolean
     */
    public boolean isUpperRendererValid() {
        if (ur_alloc.width == 0 || ur_alloc.height == 0) {
            return false;
        }
        return true;
    }

    /**
     * Lays out the View with the given dimension and set the minor span.
     */
    protected void layout(int width, int height) {
        if (getAxis() == Y_AXIS) {
            if (width != minor_span) {
                minor_span = width;
                r_constr.setSize(width, height);
                preferenceChanged(this, true, true); //width = true, height = true
            }
        } else {
            if (height != minor_span) {
                minor_span = height;
                r_constr.setSize(width, height);
                preferenceChanged(this, true, true); //width = true, height = true
            }
        }
        super.layout(width, height);
    }

    /**
     * Paints this view and its different part using the given Graphics and
     * Shape.
     */
    public void paint(Graphics g, Shape allocation) {
        Rectangle rec = allocation.getBounds();
        int x = rec.x;
        int y = rec.y;
        int width = rec.width;
        int height = rec.height;
        Component cstart = getRenderer(TagViewRenderer.ELEMENT_START,
            isSelected(TagViewRenderer.ELEMENT_START),
            r_constr);

        if (cstart != null) {
            if (getAxis() == Y_AXIS) {
                x = rec.x + getAlignmentOffset(ur_minor_req.alignment, rec.width,
                    ur_minor_req.preferred);
                y = rec.y;
                height = ur_major_req.preferred;
                width = ur_minor_req.preferred;
                rec.y += height;
                rec.height -= height;
            } else {
                x = rec.x;
                y = rec.y + getAlignmentOffset(ur_minor_req.alignment, rec.height,
                    ur_minor_req.preferred);
                height = ur_minor_req.preferred;
                width = ur_major_req.preferred;
                rec.x += width;
                rec.width -= width;
            }
            ur_alloc.setBounds(x, y, width, height);
            renderer_pane.paintComponent(g, cstart, getContainer(), x, y, width,
                                         height, true);
        } else {
            ur_alloc.setBounds(0, 0, 0, 0);
        }

        int last_index = getViewCount() - 1;
        int end_offset = getOffset(getAxis(), last_index) +
            getSpan(getAxis(), last_index);
        Component cend = getRenderer(TagViewRenderer.ELEMENT_END,
            isSelected(TagViewRenderer.ELEMENT_END),
            r_constr);
        if (cend != null) {
            if (getAxis() == Y_AXIS) {
                x = rec.x +
                    getAlignmentOffset(dr_minor_req.alignment, rec.width,
                                       dr_minor_req.preferred);

                y = rec.y + end_offset + getTopInset() + getBottomInset();
                height = dr_major_req.preferred;
                width = dr_minor_req.preferred;
                if (end_offset == rec.y + rec.height) {
                    rec.height -= height;
                }
            } else {
                x = rec.x + end_offset + getRightInset() + getLeftInset();
                y = rec.y +
                    getAlignmentOffset(dr_minor_req.alignment, rec.height,
                                       dr_minor_req.preferred);
                height = dr_minor_req.preferred;
                width = dr_major_req.preferred;
                if (end_offset == rec.x + rec.width) {
                    rec.width -= width;
                }
            }
            dr_alloc.setBounds(x, y, width, height);
            renderer_pane.paintComponent(g, cend, getContainer(), x, y, width, height,
                                         true);
        } else {
            dr_alloc.setBounds(0, 0, 0, 0);
        }

        //NOTE: we need to take insets of renderer into account
        // then only these allocations can be used.
        super.paint(g, rec);
    }

    /**
     * Sets the parent of this view as the given parent.
     *
     * @param parent View
     */
    public void setParent(View parent) {
        super.setParent(parent);
    }

    /**
     * Updates the insets for this View.
     */
    void updateInsets() {
    }
}
