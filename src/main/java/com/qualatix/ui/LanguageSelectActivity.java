/*
 * Lets the user pick an app language from a list and saves the choice through the save button's
 * listener. onCreate reads the current language, and shows welcome wording if the stored login
 * flag is not set. The list adapter keeps the selected code; a row tap goes through the activity's
 * callback, which updates both the activity field and the adapter. Only the previously selected
 * row and the newly selected row are rebound, so the check badge moves without redrawing the whole
 * list.
 */
package com.qualatix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualatix.R;

import java.util.List;

import unnamed.BaseActivity;
import unnamed.LanguageUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PrefManager;
import kotlin.Unit;
import unnamed.AddBidListener;
import unnamed.LanguageClickListener;
import kotlin.Triple;
import kotlin.jvm.functions.Function1;

/**
 * Language picker.
 *
 *   • Each row: native script name + subtitle; tapping a row marks it as
 *                selected and shows its check badge.
 *   • Save button → handled by the shared click listener.
 */
public final class LanguageSelectActivity extends BaseActivity {

    /**
     * Mirrors the adapter's selectedCode; both are set together in the selection callback.
     */
    public String selectedLanguage = "en";
    public PrefManager prefManager;
    public LanguageAdapter adapter;

    @Override
    public final boolean isHeaderEnabled() {
        return false; // The layout provides its own header.
    }

    @Override
    public final int getHeaderColor() {
        return R.color.header_gradient_start;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_select);

        prefManager = new PrefManager(this);
        // Tailor header copy when the user is not logged in yet.
        if (!prefManager.prefs.getBoolean("is_logged_in", false)) {
            ((TextView) findViewById(R.id.tvLangHeaderTitle)).setText(R.string.lang_welcome_title);
            ((TextView) findViewById(R.id.tvLangHeaderSubtitle)).setText(R.string.lang_welcome_subtitle);
            ((TextView) findViewById(R.id.btnSaveLanguage)).setText(R.string.lang_continue);
        }

        selectedLanguage = LanguageUtils.getSelectedLanguage(this);

        RecyclerView recycler = findViewById(R.id.langRecycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LanguageAdapter(
                LanguageUtils.languages,
                selectedLanguage,
                code -> {
                    selectedLanguage = code;
                    adapter.setSelected(code);
                    return Unit.INSTANCE;
                }
        );
        recycler.setAdapter(adapter);

        findViewById(R.id.btnSaveLanguage).setOnClickListener(new AddBidListener(this, 9));
    }

    // ── Adapter ────────────────────────────────────────────────────────────────
    public static final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        /**
         * Each Triple is (language code, native name, subtitle), as read in onBindViewHolder.
         */
        public final List<Triple<String, String, String>> items;
        public final Function1<String, Unit> onSelect;
        public String selectedCode;

        public LanguageAdapter(List<Triple<String, String, String>> items, String initial, Function1<String, Unit> onSelect) {
            this.items = items;
            this.selectedCode = initial;
            this.onSelect = onSelect;
        }

        /**
         * One pass finds the first row matching the old code and the first matching the new code.
         * For example, moving from "en" at row 0 to "hi" at row 2 rebinds only rows 0 and 2. A
         * code not in the list notifies no row, and re-selecting the same code notifies the same
         * row twice.
         */
        void setSelected(String code) {
            int oldIdx = -1, newIdx = -1;
            for (int i = 0; i < items.size(); i++) {
                String c = items.get(i).getFirst();
                if (oldIdx < 0 && c.equals(selectedCode)) oldIdx = i;
                if (newIdx < 0 && c.equals(code))         newIdx = i;
            }
            selectedCode = code;
            if (oldIdx >= 0) notifyItemChanged(oldIdx);
            if (newIdx >= 0) notifyItemChanged(newIdx);
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_language_row, parent, false);
            return new LanguageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder h, int position) {
            Triple<String, String, String> item = items.get(position);
            String code = item.getFirst();
            String nativeName = item.getSecond();
            String subtitle   = item.getThird();

            h.nativeNameView.setText(nativeName);
            h.subtitleView.setText(subtitle);

            // Selection is worked out again on every bind from selectedCode, so recycled rows
            // never keep a stale check.
            boolean isSelected = code.equals(selectedCode);
            h.itemView.setSelected(isSelected);
            // INVISIBLE keeps the badge's space, so rows do not shift when selection changes.
            h.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

            // The listener is built with the row's code, so a tap reports the language, not a
            // position.
            h.itemView.setOnClickListener(new LanguageClickListener(this, 3, code));
        }

        @Override
        public int getItemCount() { return items.size(); }

        public static final class LanguageViewHolder extends RecyclerView.ViewHolder {
            public final TextView nativeNameView;
            public final TextView subtitleView;

            public final ImageView checkIcon;

            public LanguageViewHolder(View root) {
                super(root);

                View view1 = root.findViewById(R.id.tvLangNative);
                Intrinsics.checkNotNullExpressionValue(view1, "root.findViewById(R.id.tvLangNative)");
                nativeNameView = (TextView) view1;

                View view2 = root.findViewById(R.id.tvLangSubtitle);
                Intrinsics.checkNotNullExpressionValue(view2, "root.findViewById(R.id.tvLangSubtitle)");
                subtitleView = (TextView) view2;

                View view3 = root.findViewById(R.id.ivLangCheck);
                Intrinsics.checkNotNullExpressionValue(view3, "root.findViewById(R.id.ivLangCheck)");
                checkIcon = (ImageView) view3;
            }
        }
    }
}
