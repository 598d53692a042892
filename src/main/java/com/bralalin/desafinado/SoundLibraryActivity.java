/*
 * Lets the user browse songs by category and pick one to return to the caller. Categories come
 * from a file cache when the daily request-category check passes and the file exists; otherwise
 * they come from the server, which also rewrites the cache. onReceiveCategory then makes the first
 * category active. The song list is the inherited list fed by getPostBody, and setCategory
 * rewrites that body and refreshes it, both from onReceiveCategory and from taps in the horizontal
 * CategoryAdapter. Answering the select-sound question puts the sound in the result and closes the
 * activity.
 */
package com.bralalin.desafinado;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.flurry.android.FlurryAgent;
import com.bralalin.adapter.ListDataAdapter;
import com.bralalin.adapter.SoundAdapter;
import com.bralalin.util.JsonUtils;
import com.bralalin.util.TimeUtils;
import com.bralalin.util.network.ResponseCallback;
import com.bralalin.view.CustomToast;
import com.bralalin.view.NavigationBar;
import com.bralalin.view.RecyclerViewAdapter;

import java.util.HashMap;
import java.util.Map;

public class SoundLibraryActivity extends ListDataActivity {
    public static final String EXTRA_SELECTED_SOUND = "com.bralalin.desafinad.SoundLibraryActivity.selectedSound";
    public static final String QUESTION_SELECT_SOUND = "select-sound";
    static final String DEFAULT_CATEGORY = "ktv";
    RecyclerView categoryRecyclerView;
    CategoryAdapter categoryAdapter;
    /**
     * Tracks the chosen category; the post body holds the value actually sent to the server.
     */
    String category = DEFAULT_CATEGORY;
    Object categoryJson;

    @Override
    public String getAPI() {
        return "/song";
    }

    @Override
    public ListDataAdapter getDataAdapter() {
        return new SoundAdapter();
    }

    @Override
    public Map<String, Object> getPostBody() {
        Map<String, Object> map = new HashMap<>();
        // The first list load always asks for the default category, before the category list has
        // arrived.
        map.put("category", DEFAULT_CATEGORY);
        return map;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_sound_library;
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        categoryRecyclerView = (RecyclerView) findViewById(R.id.category_recyclerView);
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter();
        categoryRecyclerView.setAdapter(categoryAdapter);
        showLoadingView();
        // todayHasDoneThis gates a once-per-day server fetch; a missing cache file forces the
        // request even when the check passes.
        if(TimeUtils.todayHasDoneThis("request-category") && MyApplication.instance.fileManager.getDataFileHelper().exsits("category.json")){
            categoryJson = JsonUtils.Parse(MyApplication.instance.fileManager.readStringFromFile("category.json"));
            onReceiveCategory();
        } else {
            addGetRequest("/song/category", new ResponseCallback() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomToast.showToast(R.string.server_error, false, false);
                    hideLoadingView();
                }

                @Override
                public void onReceiveResponse(Object response) {
                    // Only data.category is kept and cached, so both branches give
                    // onReceiveCategory an array of the same shape.
                    categoryJson = JsonUtils.getObject(JsonUtils.getObject(response, "data"), "category");
                    MyApplication.instance.fileManager.writeStringToFile("category.json", categoryJson.toString());
                    onReceiveCategory();
                }
            }, null);
        }
    }

    void onReceiveCategory(){
        hideLoadingView();
        // Reloads only when the first category differs from the default, because the initial post
        // body already requested the default; a first entry of ktv means no second load.
        if(!DEFAULT_CATEGORY.equals(JsonUtils.getString(JsonUtils.getObject(categoryJson, 0), "category", ""))){
            setCategory(JsonUtils.getString(JsonUtils.getObject(categoryJson, 0), "category", ""));
        }
        categoryAdapter.notifyDataSetChanged();
    }

    void setCategory(String category){
        this.category = category;
        // Edits the current post body map and applies it again, so the refresh queries the new
        // category.
        Map<String, Object> map = listViewHelper.getPostBody();
        map.put("category", category);
        updatePostBody(map);
        refreshData();
    }

    @Override
    protected void onInitNavigationBar(NavigationBar navigationBar) {
        super.onInitNavigationBar(navigationBar);
        navigationBar.setLeftText(R.string.cancel);
        navigationBar.setCenterText(R.string.sound_library);
    }

    @Override
    public Object ask(String questionName, Object params) {
        // The sound, passed as a String, goes back under EXTRA_SELECTED_SOUND; super still
        // receives the question afterwards.
        if(QUESTION_SELECT_SOUND.equals(questionName)){
            Intent intent = new Intent();
            intent.putExtra(EXTRA_SELECTED_SOUND, (String)params);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.ask(questionName, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{
        public TextView categoryTextView;
        public ImageView indicatorImageView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryTextView = (TextView) itemView.findViewById(R.id.category_tv);
            indicatorImageView = (ImageView) itemView.findViewById(R.id.indicator_img);
        }
    }

    /**
     * Reads categoryJson directly and takes its count from its length, so the notifyDataSetChanged
     * after loading is what makes the categories appear.
     */
    class CategoryAdapter extends RecyclerViewAdapter<CategoryViewHolder>{

        /**
         * Starts at 0 to match onReceiveCategory, which makes the first category the active one.
         */
        int selectedPosition = 0;
        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_category, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // The selected cell shows its text as selected and its indicator; other cells use
            // INVISIBLE, so the indicator keeps its space.
            if(selectedPosition == position){
                holder.categoryTextView.setSelected(true);
                holder.indicatorImageView.setVisibility(View.VISIBLE);
            } else {
                holder.categoryTextView.setSelected(false);
                holder.indicatorImageView.setVisibility(View.INVISIBLE);
            }
            holder.categoryTextView.setText(JsonUtils.getString(JsonUtils.getObject(categoryJson, position), "text", ""));
        }

        @Override
        public int getItemCount() {
            return JsonUtils.length(categoryJson);
        }

        @Override
        public void onItemClick(View view, int position) {
            // A tap on the current category is ignored; any other tap switches the list and
            // rebinds all cells so the indicator moves.
            if(position != selectedPosition){
                selectedPosition = position;
                setCategory(JsonUtils.getString(JsonUtils.getObject(categoryJson, position), "category", ""));
                notifyDataSetChanged();
            }
        }
    }
}
