/*
 * Shows one RecyclerView feed that mixes posts, people suggestions and writer suggestions, with
 * each row held as a FeedObject tagged with a Type. Callers load posts through update and append
 * suggestion blocks, each a header row followed by its items. The error callbacks find a row by
 * post or account id, set its flag back and redraw only that row. The Type ordinal doubles as the
 * view type, so getItemViewType, onCreateViewHolder and onBindViewHolder agree on which holder and
 * layout each row gets, and stable ids come from each FeedObject's identity hash.
 */
package com.sydelia.nationfinder.posts.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.landing.suggestions.people.PeopleViewHolder;
import com.sydelia.nationfinder.landing.suggestions.writers.WriterViewHolder;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.item.SuggestionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order; posts, headers and suggestions share this one list, so positions
     * given to the notify calls index straight into it.
     */
    private List<FeedObject> feedObjects = new ArrayList<>();
    private PostViewHolder.PostListener postListener;
    /**
     * The two suggestion listeners stay null when the one-argument constructor is used, and
     * suggestion rows are then bound with a null listener.
     */
    private WriterViewHolder.SuggestionListener writerSuggestionListener;
    private PeopleViewHolder.Listener peopleSuggestionListener;
    /**
     * Null until setSearchText is called; handed to every post holder on bind.
     */
    private String searchText;

    public PostsAdapter(PostViewHolder.PostListener postListener) {
        this.postListener = postListener;
        // Stable ids make RecyclerView use getItemId to match rows across data changes.
        setHasStableIds(true);
    }

    public PostsAdapter(PostViewHolder.PostListener postListener, WriterViewHolder.SuggestionListener writerSuggestionListener, PeopleViewHolder.Listener peopleSuggestionListener) {
        this.postListener = postListener;
        this.writerSuggestionListener = writerSuggestionListener;
        this.peopleSuggestionListener = peopleSuggestionListener;
        setHasStableIds(true);
    }

    /**
     * True only when the three-argument constructor got both suggestion listeners non-null.
     */
    private boolean isSuggestionsEnabled(){
        return writerSuggestionListener != null && peopleSuggestionListener != null;
    }

    @Override
    public int getItemCount() {
        return feedObjects.size();
    }

    /**
     * Counts only POST rows, so headers and suggestions don't add to it; each of these size
     * methods scans the whole feed.
     */
    public int postsSize(){
        int size = 0;
        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.POST){
                size++;
            }
        }
        return size;
    }

    /**
     * Counts people suggestion rows and leaves out their header rows.
     */
    public int suggestionsSize(){
        int size = 0;
        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.SUGGESTION_PEOPLE){
                size++;
            }
        }
        return size;
    }

    public int writersLocalSize(){
        int size = 0;
        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.SUGGESTION_WRITER_LOCAL){
                size++;
            }
        }
        return size;
    }

    /**
     * Local and global writers are counted apart by the Type given to their rows; the shared
     * writer header is counted by neither.
     */
    public int writersGlobalSize(){
        int size = 0;
        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.SUGGESTION_WRITER_GLOBAL){
                size++;
            }
        }
        return size;
    }

    /**
     * Offset 0 replaces the feed and any other offset appends to it.
     */
    public void update(int offset, List<PostItem> postItems) {
        // Clearing and notifying first means the range insert below starts at 0 on a fresh load.
        if (offset == 0) {
            feedObjects.clear();
            notifyDataSetChanged();
        }

        List<FeedObject> feedObjectList = new ArrayList<>();
        for(PostItem postItem : postItems){
            feedObjectList.add(new FeedObject(postItem));
        }

        feedObjects.addAll(feedObjectList);

        // The start index is the old size: with 10 rows and 5 new posts the size becomes 15, and
        // rows 10 to 14 are reported as inserted.
        notifyItemRangeInserted(feedObjects.size() - postItems.size(), postItems.size());
    }

    public void updateFriendsSuggestion(List<SuggestionItem> suggestionItems){

        List<FeedObject> feedObjectList = new ArrayList<>();

        // A header row is added even when suggestionItems is empty, giving a header with no items
        // under it.
        feedObjectList.add(new FeedObject(Type.SUGGESTION_PEOPLE_HEADER));

        for(SuggestionItem suggestionItem : suggestionItems){
            feedObjectList.add(new FeedObject(new PeopleViewHolder.Suggestion(suggestionItem, false)));
        }

        // With 20 rows and 3 suggestions the size becomes 24, so the insert below covers rows 20
        // to 23, header included.
        feedObjects.addAll(feedObjectList);
        // the header plus the suggestions were appended at the end
        notifyItemRangeInserted(feedObjects.size() - suggestionItems.size() - 1, suggestionItems.size() + 1);
    }

    public void updateWritersGlobalSuggestion(List<SuggestionItem> suggestionItems){

        List<FeedObject> feedObjectList = new ArrayList<>();

        // Global and local writer blocks both use SUGGESTION_WRITER_HEADER; only the item rows
        // carry the GLOBAL or LOCAL type.
        feedObjectList.add(new FeedObject(Type.SUGGESTION_WRITER_HEADER));

        for(SuggestionItem suggestionItem : suggestionItems){
            feedObjectList.add(new FeedObject(new WriterViewHolder.Suggestion(suggestionItem, false), Type.SUGGESTION_WRITER_GLOBAL));
        }

        feedObjects.addAll(feedObjectList);
        notifyItemRangeInserted(feedObjects.size() - suggestionItems.size() - 1, suggestionItems.size() + 1);
    }

    public void updateWritersLocalSuggestion(List<SuggestionItem> suggestionItems){

        List<FeedObject> feedObjectList = new ArrayList<>();

        feedObjectList.add(new FeedObject(Type.SUGGESTION_WRITER_HEADER));

        for(SuggestionItem suggestionItem : suggestionItems){
            feedObjectList.add(new FeedObject(new WriterViewHolder.Suggestion(suggestionItem, false), Type.SUGGESTION_WRITER_LOCAL));
        }

        feedObjects.addAll(feedObjectList);
        notifyItemRangeInserted(feedObjects.size() - suggestionItems.size() - 1, suggestionItems.size() + 1);
    }

    public void addCreatedPost(PostItem postItem){
        // A newly created post goes to the top, shifting every other row down by one.
        feedObjects.add(0, new FeedObject(postItem));
        notifyItemInserted(0);
    }

    /**
     * Finds the first post with this id, sets its liked flag back to false and redraws only that
     * row; an id not in the feed changes nothing. postId must be non-null because equals is called
     * on it.
     */
    public void onPostLikedError(String postId) {
        int position = -1;

        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.POST && postId.equals(feedObject.post.getId())){
                // indexOf scans the list again and compares with equals; FeedObject doesn't
                // override equals, so this finds the same object.
                position = feedObjects.indexOf(feedObject);
                feedObject.post.setLiked(false);
                break;
            }
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Mirror of onPostLikedError: the first matching post gets liked set back to true.
     */
    public void onPostDislikedError(String postId) {
        int position = -1;

        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.POST && postId.equals(feedObject.post.getId())){
                position = feedObjects.indexOf(feedObject);
                feedObject.post.setLiked(true);
                break;
            }
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Same search as the like handlers, but clears the appreciated flag instead.
     */
    public void onPostAppreciateError(String postId) {
        int position = -1;

        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.POST && postId.equals(feedObject.post.getId())){
                position = feedObjects.indexOf(feedObject);
                feedObject.post.setAppreciated(false);
                break;
            }
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Sets appreciated back to true on the first matching post.
     */
    public void onPostDisappreciateError(String postId) {
        int position = -1;

        for(FeedObject feedObject : feedObjects){
            if(feedObject.getType() == Type.POST && postId.equals(feedObject.post.getId())){
                position = feedObjects.indexOf(feedObject);
                feedObject.post.setAppreciated(true);
                break;
            }
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Removes through the iterator, since removing from the list inside a for-each loop would
     * throw ConcurrentModificationException; the break stops after the first matching post, and
     * the whole feed is redrawn.
     */
    public void removePost(String postId){
        Iterator<FeedObject> iterator = feedObjects.iterator();
        while (iterator.hasNext()){
            FeedObject feedObject = iterator.next();

            if(feedObject.getType() == Type.POST && feedObject.getPost().getId().equals(postId)){
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Matches people rows by the suggested account id; the header above them stays in place even
     * when its last item is removed.
     */
    public void removeFriendSuggestion(String accountId){
        Iterator<FeedObject> iterator = feedObjects.iterator();
        while(iterator.hasNext()){
            FeedObject feedObject = iterator.next();
            if(feedObject.getType() == Type.SUGGESTION_PEOPLE
                    && feedObject.getPeople().getSuggestionItem().getAccount().getId().equals(accountId)){
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Searches both local and global writer rows for the account.
     */
    public void removeWriterSuggestion(String accountId){
        Iterator<FeedObject> iterator = feedObjects.iterator();
        while(iterator.hasNext()){
            FeedObject feedObject = iterator.next();
            if((feedObject.getType() == Type.SUGGESTION_WRITER_LOCAL || feedObject.getType() == Type.SUGGESTION_WRITER_GLOBAL)
                    && feedObject.getWriter().getSuggestionItem().getAccount().getId().equals(accountId)){
                iterator.remove();
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void onRequestSentError(String accountId) {
        int position = -1;

        for(FeedObject feedObject : feedObjects){
            // && binds tighter than ||, so this matches a writer row (local or global) with the
            // account id, or a people row with it.
            if((feedObject.getType() == Type.SUGGESTION_WRITER_LOCAL || feedObject.getType() == Type.SUGGESTION_WRITER_GLOBAL)
                    && accountId.equals(feedObject.getWriter().getSuggestionItem().getAccount().getId())
                    || feedObject.getType() == Type.SUGGESTION_PEOPLE && accountId.equals(feedObject.getPeople().getSuggestionItem().getAccount().getId())){
                position = feedObjects.indexOf(feedObject);

                // Only the payload matching the row's type is non-null, so the type is checked
                // before requestSent is cleared.
                if(feedObject.getType() == Type.SUGGESTION_WRITER_LOCAL || feedObject.getType() == Type.SUGGESTION_WRITER_GLOBAL)
                    feedObject.getWriter().setRequestSent(false);

                if(feedObject.getType() == Type.SUGGESTION_PEOPLE)
                    feedObject.getPeople().setRequestSent(false);

                break;
            }
        }

        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * A full redraw rebinds every post holder with the new text.
     */
    public void setSearchText(String text){
        this.searchText = text;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Ordinal of the row's Type; onCreateViewHolder compares against the same ordinals, so
        // reordering the enum keeps both sides in step.
        return feedObjects.get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Headers get the same holder classes as their items, but with header layouts.
        if(viewType == Type.POST.ordinal()){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_topic, parent, false);
            return new PostViewHolder(view);
        }else if(viewType == Type.SUGGESTION_PEOPLE.ordinal()){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_suggestion, parent, false);
            return new PeopleViewHolder(view);
        }else if(viewType == Type.SUGGESTION_PEOPLE_HEADER.ordinal()){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_suggestion_header, parent, false);
            return new PeopleViewHolder(view);
        }else if(viewType == Type.SUGGESTION_WRITER_GLOBAL.ordinal() || viewType == Type.SUGGESTION_WRITER_LOCAL.ordinal()){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_blogger_suggestion, parent, false);
            return new WriterViewHolder(view);
        }else if(viewType == Type.SUGGESTION_WRITER_HEADER.ordinal()){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_blogger_suggestion_header, parent, false);
            return new WriterViewHolder(view);
        }

        // Any view type not matched above falls back to a post holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_topic, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // FeedObject doesn't override hashCode, so this is the object's identity hash: a row keeps
        // its id while it stays in the list, and a newly built row for the same post gets a new
        // id.
        return feedObjects.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        FeedObject feedObject = feedObjects.get(position);
        // The casts below hold because onCreateViewHolder built the holder from the same Type;
        // header rows have no case and get no init call, so they show their layout as inflated.
        switch (feedObject.getType()){

            case POST:
                PostItem postItem = feedObjects.get(position).getPost();
                ((PostViewHolder) holder).init(postItem, postListener, searchText);
                break;
            case SUGGESTION_PEOPLE:
                PeopleViewHolder.Suggestion suggestion = feedObjects.get(position).getPeople();
                ((PeopleViewHolder) holder).init(suggestion, peopleSuggestionListener);
                break;
            case SUGGESTION_WRITER_GLOBAL:
            case SUGGESTION_WRITER_LOCAL:
                WriterViewHolder.Suggestion writerSuggestion = feedObjects.get(position).getWriter();
                ((WriterViewHolder) holder).init(writerSuggestion, writerSuggestionListener);
                break;
        }
    }

    public void onPostUpdated(PostItem updatedPost) {
    }

    /**
     * One feed row: only the payload field matching type is set and the others stay null, and
     * header rows carry no payload at all.
     */
    private static class FeedObject{

        private Type type;
        private PostItem post;
        private PeopleViewHolder.Suggestion people;
        private WriterViewHolder.Suggestion writer;

        public FeedObject(PostItem post){
            this.post = post;
            this.type = Type.POST;
        }

        public FeedObject(PeopleViewHolder.Suggestion people) {
            this.people = people;
            this.type = Type.SUGGESTION_PEOPLE;
        }

        /**
         * Callers pass SUGGESTION_WRITER_LOCAL or SUGGESTION_WRITER_GLOBAL here; the counting,
         * removal and binding code looks for writer payloads only under those two types.
         */
        public FeedObject(WriterViewHolder.Suggestion writer, Type type) {
            this.writer = writer;
            this.type = type;
        }

        /**
         * Used for header rows, which carry a type and nothing else.
         */
        public FeedObject(Type type){
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public PostItem getPost() {
            return post;
        }

        public PeopleViewHolder.Suggestion getPeople() {
            return people;
        }

        public WriterViewHolder.Suggestion getWriter(){
            return writer;
        }
    }

    /**
     * The order of the constants sets the view type numbers, because those come from ordinal().
     */
    private enum Type{
        POST, SUGGESTION_PEOPLE_HEADER, SUGGESTION_WRITER_LOCAL, SUGGESTION_WRITER_GLOBAL, SUGGESTION_PEOPLE, SUGGESTION_WRITER_HEADER
    }

}
