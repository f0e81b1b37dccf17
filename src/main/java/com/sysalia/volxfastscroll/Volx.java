package com.sysalia.volxfastscroll;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A column of the first letters of the rows' @ValueArea labels, at the right edge of the parent
 * layout. Touching a letter scrolls the list to the first row that starts with it.
 */
public class Volx {
    // Marks the column, so a Volx built again for the same parent replaces the earlier one.
    private static final String TAG = "volx_column";
    private RecyclerView mRecyclerView;
    private FrameLayout parentLayout;
    private int backgroundColor;

    private Volx(Builder builder) {
        mRecyclerView = builder.mRecyclerView;
        parentLayout = builder.parentLayout;
        backgroundColor = builder.backgroundColor;
    }

    public static class Builder {
        private RecyclerView mRecyclerView;
        private FrameLayout parentLayout;
        private int backgroundColor = Color.GRAY;

        public Builder setUserRecyclerView(RecyclerView recyclerView) {
            this.mRecyclerView = recyclerView;
            return this;
        }

        public Builder setParentLayout(FrameLayout parentLayout) {
            this.parentLayout = parentLayout;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Volx build() {
            Volx volx = new Volx(this);
            volx.showColumn();
            return volx;
        }
    }

    private void showColumn() {
        View old = parentLayout.findViewWithTag(TAG);
        if (old != null) parentLayout.removeView(old);

        Set<String> letters = new LinkedHashSet<>();
        for (Object row : adapter().getList()) {
            String label = label(row);
            if (label.length() > 0) letters.add(label.substring(0, 1).toUpperCase());
        }
        LinearLayout column = new LinearLayout(parentLayout.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(backgroundColor);
        column.setTag(TAG);
        for (final String letter : letters) {
            TextView txt = new TextView(parentLayout.getContext());
            txt.setText(letter);
            txt.setTextColor(Color.WHITE);
            txt.setGravity(Gravity.CENTER);
            txt.setPadding(16, 4, 16, 4);
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollTo(letter);
                }
            });
            column.addView(txt);
        }
        parentLayout.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    // Reads the adapter's list at touch time, so a filtered list scrolls to its own rows.
    private void scrollTo(String letter) {
        List<Object> rows = adapter().getList();
        for (int i = 0; i < rows.size(); i++) {
            if (label(rows.get(i)).toUpperCase().startsWith(letter)) {
                RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager) ((LinearLayoutManager) lm).scrollToPositionWithOffset(i, 0);
                else mRecyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    private IVolxAdapter adapter() {
        return (IVolxAdapter) mRecyclerView.getAdapter();
    }

    // The value of the row's field marked @ValueArea, or "" when it has none.
    private static String label(Object row) {
        for (Field field : row.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(ValueArea.class)) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(row);
                    return value == null ? "" : value.toString();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
