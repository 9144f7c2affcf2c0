package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivik.appsdertom.R;

/**
 * A panel with a handle view and a text content view that can be expanded and collapsed.
 */
public class ExpandablePanel extends LinearLayout{

    /**
     * The heading view.
     */
    View handleView;
    /**
     * The content view.
     */
    TextView contentView;

    /**
     * The expanded state.
     */
    boolean expanded = false;

    /**
     * The height of the content view when collapsed.
     */
    private int collapsedHeight;

    /**
     * The full height of the content view.
     */
    private int fullHeight = 0;

    /**
     * The ID of the handle view.
     */
    private final int handleId;
    /**
     * The ID of the content view.
     */
    private final int contentId;

    /**
     * The collapsed lines count.
     */
    int collapsedLines = 0;

    /**
     * The duration of the animation in milliseconds. Default = 500ms.
     */
    protected int animationDuration = 0;

    /**
     * The expand/collapse listener.
     */
    ExpandListener expandListener = new ExpandListenerAdapter();

    /**
     * Initialize a new instance of an ExpandablePanel.
     *
     * @param context The current context
     */
    public ExpandablePanel(final Context context) {
        this(context, null);
    }

    /**
     * Initialize a new instance of an ExpandablePanel.
     *
     * @param context The current context
     * @param attrs   The attributes for this view
     */
    public ExpandablePanel(final Context context,
                    final AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                        R.styleable.ExpandablePanel, 0 ,0);

        // The collapsed line count defaults to 1 and the duration to 500.
        collapsedLines = attributes.getInt(R.styleable.ExpandablePanel_collapsedLines, 1);
        animationDuration = attributes.getInteger(R.styleable.ExpandablePanel_animationDuration, 500);
        handleId = attributes.getResourceId(R.styleable.ExpandablePanel_handle, 0);

        // A resource id of 0 means the attribute was not set, so both the handle and the content
        // attributes are mandatory.
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer to a valid child.");
        }

        contentId = attributes.getResourceId(R.styleable.ExpandablePanel_content, 0);

        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer to a valid child.");
        }

        attributes.recycle();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.ViewGroup#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so the ids are resolved here rather than
        // in the constructor.
        super.onFinishInflate();

        // Try to find the handle and content views.
        handleView = findViewById(handleId);
        if (handleView == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
        }

        // The content child must be a TextView; any other view type fails this cast.
        contentView = (TextView) findViewById(contentId);
        if (contentView == null) {
            throw new IllegalArgumentException("The content attribute must refer to an existing child.");
        }
        handleView.setOnClickListener(new ExpandClickListener(this));

    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec,
                    final int heightMeasureSpec) {

        // First, measure how tall the content wants to be
        if( fullHeight == 0){
            // An UNSPECIFIED height lets the text report its natural, unlimited height.
            contentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

            fullHeight = contentView.getMeasuredHeight();
        }

        if (collapsedHeight == 0) {
            // Limiting the lines before measuring gives the collapsed height. The limit stays set,
            // so the panel starts collapsed.
            contentView.setMaxLines(collapsedLines);

            contentView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

            collapsedHeight = contentView.getMeasuredHeight();
        }

        // When the whole text already fits in collapsedLines, there is nothing to expand: the
        // handle is hidden and all lines are shown.
        if( fullHeight <= collapsedHeight) {
            handleView.setVisibility(GONE);
            contentView.setMaxLines( Integer.MAX_VALUE);
            contentView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        } else if (!expanded) {
            // Expanded text keeps the movement method that the handle's click gave it.
            contentView.setMovementMethod(null);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set the listener that will listen for expand/collapse event
     * of the panel
     *
     * @param expandListener    The listener to use
     */
    public void setOnExpandListener(final ExpandListener expandListener) {
        // Must not be null, because the click handler calls it without a check.
        this.expandListener = expandListener;
    }


    /**
     * Set the number of lines in collapsed state
     *
     * @param collapsedLines    The number of lines
     */
    public void setCollapsedLinesCount(final int collapsedLines) {
        // This has no effect on the cached collapsed height after the first measure. It is applied
        // on the next collapse click.
        this.collapsedLines = collapsedLines;
    }

    /**
     * Set the animation duration
     *
     * @param animationDuration The duration (in ms)
     */
    public void setAnimationDuration(final int animationDuration) {
        this.animationDuration = animationDuration;
    }

}
