/*
 * Shows a list of translator credits, each a language and a name, in a ListView. onCreate fills
 * mListItems before the adapter is created. The adapter reads its rows directly from that list
 * rather than from ArrayAdapter's own storage.
 */
package com.jallevia.laisim.silver.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevia.laisim.silver.R;
import com.jallevia.laisim.silver.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * CreditActivity that display translators' information
 */
public class CreditActivity extends BaseActivity {
    private ListView mListView;

    private List<TranslatorItem> mListItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadTranslators();

        setContentView(R.layout.activity_setting_about_credit);

        mListView = (ListView) findViewById(R.id.listview_credit_translator);
        mListView.setAdapter(new MyAdapter(getApplicationContext()));
    }

    private void loadTranslators() {
        // Builds a new list on each call, and entries appear in the order they are added.
        mListItems = new ArrayList<TranslatorItem>();

        mListItems.add(new TranslatorItem("Spanish", "Pablo Ortega"));
    }

    class MyAdapter extends ArrayAdapter<TranslatorItem> {

        public MyAdapter(Context context) {
            // Resource id 0 is passed because getView below inflates its own row layout.
            super(context, 0);
        }

        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // A null view means no recycled row is available. In that case a row is inflated and
            // its two TextViews are cached in a Holder stored as the view's tag, and recycled rows
            // reuse that tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.credit_translator_list_item, parent,
                        false);

                holder = new Holder();
                holder.tvLan = (TextView) view
                        .findViewById(R.id.tv_credit_translator_list_item_language);
                holder.tvAuthor = (TextView) view
                        .findViewById(R.id.tv_credit_translator_list_item_author);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            holder.tvLan.setText(mListItems.get(position).language);
            holder.tvAuthor.setText(mListItems.get(position).author);

            return view;
        }
    }

    /**
     * Caches a row's two TextViews so findViewById runs only once per inflated row.
     */
    class Holder {
        TextView tvLan;
        TextView tvAuthor;
    }

    /**
     * this class holds information about a translator (like language and name)
     */
    static class TranslatorItem {
        public String language;
        public String author;

        public TranslatorItem(String lan, String au) {
            language = lan;
            author = au;
        }
    }
}
