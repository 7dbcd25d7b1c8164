/*
 * Shows a vertical list of rows, each with a title and a horizontal child RecyclerView backed by a
 * new videopdfadapter_new. Mode 1 gives one row per topic, listing that topic's videos whose
 * status_id is 1, in a single sideways line. Mode 2 gives one class-labelled row of books laid out
 * in a two-row horizontal grid. On each bind the child list gets a fixed height when there are
 * three or more videos. It also gets a touch listener, so sideways drags stay with the child list.
 * The expand icon appears when a mode 1 child list rests at its first item, and tapping it scrolls
 * to the last video.
 */
package in.quavaria.learning;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter_new extends RecyclerView.Adapter<TopicAdapter_new.MyViewHolder> {


        List<String> topicNames = new ArrayList<>();
        List<Integer> topicIds = new ArrayList<>();
        List<Booklist> books = new ArrayList<>();
        List<VideoList> videos = new ArrayList<>();

        Context context;

        /**
         * mode 1 gives one row per topic name, 2 gives a single books row, and any other value
         * gives no rows. subjectName and classLevel come from the data string.
         */
        int mode = 0, subjectId;
        String subjectName, classLevel;
        String dataSpec;

        public TopicAdapter_new(Context context, List<String> topicNames, List<Integer> topicIds, String data, int mode, List<Booklist> books, List<VideoList> videos) {
        this.context = context;
        this.topicIds = topicIds;
        this.books = books;
        this.videos = videos;
        this.topicNames = topicNames;
        this.dataSpec = data;
        this.mode = mode;
        // data is "subjectId#subjectName#classId#..."
        String[] parts = data.split("#");
        subjectId = Integer.parseInt(parts[0]);
        subjectName = parts[1];
        classLevel = parts[2];
        }


    @Override
    public int getItemCount() {
        // Mode 1 requires topicIds to cover every index of topicNames, because each bound position
        // reads both lists.
        if (mode == 1) {
            return topicNames.size();
        } else  if (mode == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder( @NonNull MyViewHolder holder, final int position) {

        int[] p=new int[1];
        final List<VideoList> filtered = new ArrayList<>();

        holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.titleText.setSingleLine(true);
        holder.titleText.setMarqueeRepeatLimit(5);
        if (mode==2){
            // A two-span horizontal grid places books in two rows that scroll sideways.
            holder.layoutManager = new GridLayoutManager(context,2,GridLayoutManager.HORIZONTAL,false);
            holder.childRecycler.setLayoutManager(holder.layoutManager);
            holder.titleText.setText(subjectName);

            // classLevel is compared as exact text, so "1", "2" and "3" get their own suffixes and
            // every other value gets "th". For example, "10" gives "Class - 10th".
            if(this.classLevel.equals("1"))
                holder.titleText.setText("Class - 1st");
            else if(this.classLevel.equals("2"))
                holder.titleText.setText("Class - 2nd");
            else if(this.classLevel.equals("3"))
                holder.titleText.setText("Class - 3rd");
            else
                holder.titleText.setText("Class - "+this.classLevel+"th");

            // With no books, only the child list is hidden and the no-data text is shown in its
            // place.
            if (books.size()==0){
                holder.noDataText.setVisibility(View.VISIBLE);
                holder.childRecycler.setVisibility(View.GONE);
            }else {

                holder.noDataText.setVisibility(View.GONE);
                holder.childRecycler.setVisibility(View.VISIBLE);
            }
            holder.expandIcon.setVisibility(View.GONE);

        }else {
            // Topic rows use a plain horizontal line. layoutManager is reassigned here because a
            // recycled holder may still hold a grid from mode 2.
            holder.layoutManager = new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false);
            holder.childRecycler.setLayoutManager(holder.layoutManager);
            holder.titleText.setText(topicNames.get(position));
            filtered.clear();
            // A video is kept when its topic_id parses to topicIds[position] and its status_id
            // parses to 1, and each kept video is copied into a new VideoList. A non-numeric id
            // throws NumberFormatException while binding.
            for (int i = 0; i < videos.size(); i++) {
                if (Integer.parseInt(videos.get(i).getTopic_id())==topicIds.get(position) && Integer.parseInt(videos.get(i).getStatus_id())==1){
                    VideoList videoList=new VideoList();

                    videoList.setTitle(videos.get(i).getTitle());
                    videoList.setDescription(videos.get(i).getDescription());
                    videoList.setVideoid(videos.get(i).getVideoid());
                    videoList.setRecorded_language(videos.get(i).getRecorded_language());
                    videoList.setTopic_id(videos.get(i).getTopic_id());
                    videoList.setStatus_id(videos.get(i).getStatus_id());
                    videoList.setRating(videos.get(i).getRating());
                    videoList.setSubject_name(videos.get(i).getSubject_name());
                    videoList.setTopic_name(videos.get(i).getTopic_name());
                    videoList.setClass_name(videos.get(i).getClass_name());
                    videoList.setUploaded_by(videos.get(i).getUploaded_by());
                    videoList.setUploaded_by_id(videos.get(i).getUploaded_by_id());
                    videoList.setUpdatedon(videos.get(i).getUpdatedon());
                    videoList.setViews(videos.get(i).getViews());
                    filtered.add(videoList);
                }
            }


        }

        holder.childRecycler.setNestedScrollingEnabled(false);

        // A new child adapter is set on every bind. In mode 2 filtered stays empty, so the books
        // are what it shows.
        videopdfadapter_new adapter = new videopdfadapter_new(context, mode, dataSpec, books,filtered);
        holder.childRecycler.setAdapter(adapter);
        // The cast only succeeds when the child list's parent in topic_content_new is a
        // LinearLayout. Any other parent makes this line throw ClassCastException.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)holder.childRecycler.getLayoutParams();
        // The height is in pixels and is set only for 3 or more videos. Fewer go back to the
        // layout's wrap_content, since a recycled holder may carry the fixed height.
        if(filtered.size()>=3)
            params.height=700;
        else
            params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
        holder.childRecycler.setLayoutParams(params);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.my_upp);
        holder.childRecycler.setAnimation(animation);

        // Keep horizontal drags inside the child list while moving. The listener of an earlier
        // bind of this holder is removed first, so they do not pile up.
        if (holder.touchListener != null)
            holder.childRecycler.removeOnItemTouchListener(holder.touchListener);
        holder.childRecycler.addOnItemTouchListener(holder.touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
                // DOWN and UP let the outer list intercept again, and MOVE stops it, so a drag
                // that has started stays with the child list. Returning false means the child list
                // still handles every event itself.
                switch(motionEvent.getAction())
                {
                 case MotionEvent.ACTION_DOWN:
                 case MotionEvent.ACTION_UP:

                     recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                     break;

                  case MotionEvent.ACTION_MOVE:
                      recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                      break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // setOnScrollListener replaces the previous listener, so rebinding does not stack
        // listeners. The icon state is updated only in mode 1, and only once scrolling has
        // stopped.
        holder.childRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // layoutManager is typed as LinearLayoutManager, so this works for both modes,
                // because GridLayoutManager extends it.
                int firstItem = holder.layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mode==1) {

                    if (firstItem == 0) {
                        holder.expandIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        holder.expandIcon.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // The target is the last matching video. For example, four videos scroll to
                    // index 3.
                    holder.childRecycler.smoothScrollToPosition(filtered.size()-1);
            }
        });
    }

    @Override
    public @NonNull MyViewHolder onCreateViewHolder ( @NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_content_new, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * The holder caches its row views. layoutManager and touchListener are set during binding, not
     * here.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

            RecyclerView childRecycler;
            TextView titleText;
            TextView noDataText;
            LinearLayoutManager layoutManager;
            /**
             * The touch listener added by the latest bind is kept here so the next bind of this
             * holder can remove it.
             */
            RecyclerView.OnItemTouchListener touchListener;
            ImageView expandIcon;
            LinearLayout clickableLayout;
            LinearLayout linearLayout;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            childRecycler = itemView.findViewById(R.id.recyclechild);
            noDataText = itemView.findViewById(R.id.nodata);
            titleText = itemView.findViewById(R.id.topic_title);
            expandIcon = itemView.findViewById(R.id.expandrecycler);
            clickableLayout=itemView.findViewById(R.id.clickblelayout);
            linearLayout=itemView.findViewById(R.id.linear);
            // Selecting the title lets its marquee ellipsis scroll.
            titleText.setSelected(true);

        }
    }
}
