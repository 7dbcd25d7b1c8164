/*
 * Shows a vertical list of rows, each with a title and a horizontal child RecyclerView backed by a
 * new Video_PdfAdapter. In mode 1 there is one row per topic, and the child list holds that
 * topic's videos whose status_id is 1. In mode 2 there is a single row labelled with the class
 * level, and it shows the books. Any other mode produces no rows. The constructor parses the
 * '#'-separated data string once, and each bind reads those fields. The grid card rebuilds the
 * topic's video list when clicked and opens VideoActivity with it, while the arrows scroll the
 * child list to its ends.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.MyViewHolder> {


        /**
         * The constructor assigns the caller's list references to these fields, so the adapter
         * reads the caller's lists as they are at bind or click time.
         */
        List<String> topicNames = new ArrayList<>();
        List<Integer> topicIds = new ArrayList<>();
        List<Booklist> books = new ArrayList<>();
        List<VideoList> videos = new ArrayList<>();

        Context context;

        /**
         * mode picks the row layout: 1 gives one row per topic name, 2 gives a single books row,
         * and any other value gives an empty list.
         */
        int mode = 0, subjectId;
        String subjectName, classLevel;
        /**
         * The whole data string is kept unparsed, because the child adapter and the VideoActivity
         * intent both take it as is.
         */
        String dataSpec;
        int k = -1;

        /**
         * topicNames and topicIds must be parallel lists, because a row index reads both. data
         * needs at least three '#' parts, and the first must be an integer. Otherwise the split
         * throws ArrayIndexOutOfBounds or parseInt throws NumberFormatException. For example,
         * "7#Science#7" gives subjectId 7, subjectName "Science" and classLevel "7".
         */
        public TopicAdapter(Context context, List<String> topicNames, List<Integer> topicIds, String data, int mode, List<Booklist> books, List<VideoList> videos) {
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
        // Mode 1 needs topicIds to be at least as long as topicNames, since every counted position
        // also indexes topicIds during bind.
        if (mode == 1) {
            return topicNames.size();
        } else  if (mode == 2) {
            return 1;
        } else {
            return 0;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder( @NonNull MyViewHolder holder, final int position) {

        int[] p=new int[1];
        final List<VideoList> filtered = new ArrayList<>();

        holder.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        holder.titleText.setSingleLine(true);
        holder.titleText.setMarqueeRepeatLimit(5);
        // A one-span horizontal grid keeps the child items in a single sideways row. It is rebuilt
        // on every bind, so holder.layoutManager always belongs to the child list the scroll
        // listener reads.
        holder.layoutManager = new GridLayoutManager(context,1,GridLayoutManager.HORIZONTAL,false);
        holder.childRecycler.setLayoutManager(holder.layoutManager);
        if (mode==2){
            holder.titleText.setText(subjectName);

            // classLevel is compared as exact text, so "1", "2" and "3" get their own suffixes and
            // everything else gets "th". For example, "7" gives "Class - 7th" and "12" gives
            // "Class - 12th".
            if(this.classLevel.equals("1"))
                holder.titleText.setText("Class - 1st");
            else if(this.classLevel.equals("2"))
                holder.titleText.setText("Class - 2nd");
            else if(this.classLevel.equals("3"))
                holder.titleText.setText("Class - 3rd");
            else
                holder.titleText.setText("Class - "+this.classLevel+"th");

            // With no books, the no-data text replaces the whole list area, arrows included,
            // because recycleLayout is hidden.
            if (books.size()==0){
                holder.noDataText.setVisibility(View.VISIBLE);
                holder.recycleLayout.setVisibility(View.GONE);
            }else {

                holder.noDataText.setVisibility(View.GONE);
                holder.recycleLayout.setVisibility(View.VISIBLE);
            }
            holder.expandIcon.setVisibility(View.GONE);

        }else {
            // Topic row: position indexes topicNames for the title and topicIds for the filter
            // below.
            holder.titleText.setText(topicNames.get(position));
            filtered.clear();
            // Ends up equal to filtered.size().
            int matchCount=0;
            // A video matches when its topic_id parses to this row's topic id and its status_id
            // parses to 1, and each match is copied field by field into a new VideoList. Both ids
            // go through Integer.parseInt, so a non-numeric id throws NumberFormatException during
            // bind. Example: for topic 4 and videos (4,1), (4,0), (5,1), only the first is kept.
            for (int i = 0; i < videos.size(); i++) {
                if (Integer.parseInt(videos.get(i).getTopic_id())==topicIds.get(position) && Integer.parseInt(videos.get(i).getStatus_id())==1){
                    matchCount++;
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
            if (filtered.size()==0){
                holder.noDataText.setVisibility(View.VISIBLE);
                holder.recycleLayout.setVisibility(View.GONE);
            }else {
                holder.noDataText.setVisibility(View.GONE);
                holder.recycleLayout.setVisibility(View.VISIBLE);
                Log.d("K SIZE","K SIZE "+matchCount);
                // The grid card appears only when more than two videos match. Three matches show
                // it, while two or fewer hide it.
                if(matchCount<=2)
                    holder.gridCard.setVisibility(View.GONE);
                else
                    holder.gridCard.setVisibility(View.VISIBLE);

            }

        }

        // Nested scrolling is switched off so the horizontal child list does not pass scroll
        // motion up to the outer list.
        holder.childRecycler.setNestedScrollingEnabled(false);

        // A new child adapter is built on every bind. In mode 2 it receives an empty filtered
        // list, and the books fill the row instead.
        Video_PdfAdapter adapter = new Video_PdfAdapter(context, mode, dataSpec, books,filtered);
        holder.childRecycler.setAdapter(adapter);

        // The animation is set again on each bind, so it runs whenever a row is bound or rebound.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.my_upp);
        holder.childRecycler.setAnimation(animation);

        // setOnScrollListener keeps a single listener, so a rebind replaces the earlier one rather
        // than adding another. When a mode 1 child list comes to rest, the right arrow is hidden.
        holder.childRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                holder.layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mode==1) {
                            holder.rightArrow.setVisibility(View.GONE);
                }
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Right arrow scrolls to the last item, left arrow back to the first

        holder.rightArrow.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // The scroll target is the last index of the list the child adapter shows. For
                // example, five matching videos scroll to index 4, and in mode 2 the last book is
                // used.
                if (mode==1) {
                    holder.childRecycler.smoothScrollToPosition(filtered.size() - 1);
                }else {
                    holder.childRecycler.smoothScrollToPosition(books.size() - 1);
                }
                if (mode==1){
                    holder.childRecycler.smoothScrollToPosition(filtered.size()-1);
                }else {
                    holder.childRecycler.smoothScrollToPosition(books.size()-1);
                }
            }
        });

        holder.leftArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                holder.childRecycler.smoothScrollToPosition(0);
            }
        });

        // On click the matching videos are collected again from the current videos list, using the
        // position captured at bind time.
        holder.gridCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final List<VideoList> videoLists = new ArrayList<VideoList>();
                videoLists.clear();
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
                        videoLists.add(videoList);

                    }
                }
                Intent intent = new Intent(context,VideoActivity.class);
                Bundle bookList = new Bundle();
                bookList.putSerializable("book", (Serializable) books);
                // The ArrayList built above implements Serializable, so the cast succeeds and the
                // list travels as the "video" extra. "data" carries the raw data string and
                // "topic_name" carries this row's title.
                intent.putExtra("video", (Serializable) videoLists);
                intent.putExtra("data",dataSpec);
                intent.putExtra("topic_name",topicNames.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public @NonNull MyViewHolder onCreateViewHolder ( @NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself and would fail
        // if it were already attached.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_content, parent, false);

        return new MyViewHolder(view);
    }

    /**
     * The holder caches its row views. layoutManager stays null until the first onBindViewHolder
     * assigns it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

            RecyclerView childRecycler;
            ImageView leftArrow;
            ImageView rightArrow;
            TextView titleText;
            TextView noDataText;
            RelativeLayout recycleLayout;
            LinearLayoutManager layoutManager;
            ImageView expandIcon;
            LinearLayout clickableLayout;
            LinearLayout linearLayout;
            TextView clickHereText;
            CardView gridCard;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            recycleLayout=itemView.findViewById(R.id.recyclelayout);
            leftArrow = itemView.findViewById(R.id.leftarrow);
            rightArrow = itemView.findViewById(R.id.rightarrow);
            childRecycler = itemView.findViewById(R.id.recyclechild);
            noDataText = itemView.findViewById(R.id.nodata);
            titleText = itemView.findViewById(R.id.topic_title);
            expandIcon = itemView.findViewById(R.id.expandrecycler);
            clickableLayout=itemView.findViewById(R.id.clickblelayout);
            linearLayout=itemView.findViewById(R.id.linear);
            // The title must be selected for its marquee ellipsis, set in onBindViewHolder, to
            // scroll.
            titleText.setSelected(true);
            clickHereText=itemView.findViewById(R.id.clickhere);
            gridCard=itemView.findViewById(R.id.gridclick);


        }
    }
}
