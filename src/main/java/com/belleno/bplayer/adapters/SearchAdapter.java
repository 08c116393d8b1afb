/*
 * Rows are recycled through ViewHolder tags, so each bind must reset every view state and listener
 * that an earlier item may have left. Art loads off the list through one GetBitmapTask per bind.
 * Song taps hand the song to MainActivity to play or queue. Taps on folders, albums and artists
 * store the selection and a new status on MainActivity and then call fillLibrary, using the search
 * fields when searchEnabled is set and the browse fields otherwise. Long taps open a menu through
 * the activity's dc for songs, folders and albums.
 */
package com.belleno.bplayer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleno.bplayer.CacheLoader;
import com.belleno.bplayer.GetBitmapTask;
import com.belleno.bplayer.MainActivity;
import com.belleno.bplayer.R;
import com.belleno.bplayer.types.Album;
import com.belleno.bplayer.types.Artist;
import com.belleno.bplayer.types.Folder;
import com.belleno.bplayer.types.SearchItem;
import com.belleno.bplayer.types.Song;

import java.util.List;

/**
 * Search and browse results of mixed kinds. getType() picks layout and actions: songs, folders,
 * albums, title-only separator rows, any other value artists. The context must be a
 * MainActivity, and each item must be of the class its type is cast to.
 */
public class SearchAdapter extends ArrayAdapter<SearchItem> {
    Context context;
    List<SearchItem> searchResults;
    CacheLoader cl;
    int separatorResourceId;
    static int listViewResourceId = R.layout.search_item;

    public SearchAdapter(Context context, List<SearchItem> objects, CacheLoader cl) {
        super(context, listViewResourceId, objects);

        this.context = context;
        searchResults = objects;
        this.cl = cl;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public SearchItem getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a row from an earlier bind; its holder is read from the tag
        // set when the row was first inflated.
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent.
            row = inflater.inflate(listViewResourceId, parent, false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        
        // The title is set for every type, separators included.
        holder.text.setText(searchResults.get(position).getTitle());
                
        String artPath = searchResults.get(position).getArtPath();
        // A new task is started on every call; the type goes along as a string with the art path.
        // The task an earlier call started for this recycled row is cancelled, so it sets no picture.
        if (holder.task != null) holder.task.cancel(false);
        GetBitmapTask bmt = new GetBitmapTask(cl, holder);
        holder.task = bmt;
        bmt.execute(artPath, searchResults.get(position).getType() + "");
        
        // Only song rows show the button: it appends the song to the end, while a tap on the row
        // hands the song to addToNextAndPlay.
        if(searchResults.get(position).getType() == SearchItem.TYPE_SONG){
        	holder.btn.setVisibility(View.VISIBLE);
        	holder.img.setVisibility(View.VISIBLE);
        	holder.text2.setVisibility(View.VISIBLE);
        	holder.text2.setText(searchResults.get(position).getSubtitle());
        	// Clears a gradient left by a recycled separator row.
        	row.setBackgroundResource(0);
        	// Setting the long-click listener below turns long clicks back on for song rows.
        	row.setLongClickable(false);
        	// setOnClickListener also makes the row clickable again, undoing setClickable(false)
        	// from a recycled separator row. Listeners capture this call's position and are replaced
        	// on each rebind, so they act on the current item.
        	row.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				((MainActivity) context).addToNextAndPlay(((Song)searchResults.get(position)));
    			}
    		});
    		row.setOnLongClickListener(new OnLongClickListener(){
    			@Override
    			public boolean onLongClick(View v) {
    				((MainActivity) context).dc.showMenuSong(((Song)searchResults.get(position)));
    				return true;
    			}
    		});
        	holder.btn.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				((MainActivity) context).addToEnd(((Song)searchResults.get(position)));
    			}
    		});
        }
        else if(searchResults.get(position).getType() == SearchItem.TYPE_SEPARATOR){
        	// Separator rows show only the title and take no taps.
        	holder.img.setVisibility(View.GONE);
        	holder.text2.setVisibility(View.GONE);
        	holder.btn.setVisibility(View.GONE);
        	row.setBackgroundResource(R.drawable.gradient_backgroud);
        	row.setLongClickable(false);
        	// Listeners left by a recycled row stay attached but cannot fire while clicks and long
        	// clicks are off; the next non-separator bind replaces the click listener.
        	row.setClickable(false);
        }
        else if(searchResults.get(position).getType() == SearchItem.TYPE_FOLDER){
        	holder.img.setVisibility(View.VISIBLE);
        	holder.text2.setVisibility(View.VISIBLE);
        	holder.btn.setVisibility(View.GONE);
        	row.setBackgroundResource(0);
        	// The long-click listener set below switches long clicks back on.
        	row.setLongClickable(false);
        	holder.text2.setText(searchResults.get(position).getSubtitle());
        	row.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {	
    				// In search mode only currentSearchFolder and sStatus change; browse mode also
    				// stores the position under CF in the static browserPositions map. Either way,
    				// the new selection and status are in place before fillLibrary is called.
    				if(((MainActivity) context).searchEnabled){
    					((MainActivity) context).currentSearchFolder = ((Folder)searchResults.get(position));
    					((MainActivity) context).sStatus = MainActivity.SearchStatus.folder;
    				}
    				else{
    					((MainActivity) context).currentFolder = (Folder)searchResults.get(position);
    					MainActivity.browserPositions.put("CF", position);
    					((MainActivity) context).folderStatus = MainActivity.NavFolderStatus.folder_songs;
    				}
    				((MainActivity) context).fillLibrary();
    			}
    		});
        	row.setOnLongClickListener(new OnLongClickListener(){
    			@Override
    			public boolean onLongClick(View v) {
    				((MainActivity) context).dc.showMenuFolder((Folder)searchResults.get(position));
    				return true;
    			}
    		});
        }
        else{
        	holder.img.setVisibility(View.VISIBLE);
        	holder.text2.setVisibility(View.VISIBLE);
        	holder.btn.setVisibility(View.GONE);
        	row.setBackgroundResource(0);
        	// The subtitle gets a space and the songs string appended: with subtitle "12" the row
        	// reads "12 " followed by that string.
        	if(searchResults.get(position).getType() == SearchItem.TYPE_ALBUM){
        		holder.text2.setText(searchResults.get(position).getSubtitle() + " " + 
        				context.getString(R.string.songs));
        		row.setOnClickListener(new OnClickListener(){
        			@Override
        			public void onClick(View v) {	
        				// The search branch records the tapped position under CSA and the browse
        				// branch under CA.
        				if(((MainActivity) context).searchEnabled){
        					((MainActivity) context).currentSearchAlbum = ((Album)searchResults.get(position));
        					MainActivity.browserPositions.put("CSA", position);
        					((MainActivity) context).sStatus = MainActivity.SearchStatus.album;
        				}
        				else{
        					((MainActivity) context).currentAlbum = ((Album)searchResults.get(position));
        					MainActivity.browserPositions.put("CA", position);
        					((MainActivity) context).status = MainActivity.NavStatus.songs;
        				}
        				((MainActivity) context).fillLibrary();
        			}
        		});
        		row.setOnLongClickListener(new OnLongClickListener(){
        			@Override
        			public boolean onLongClick(View v) {
        				((MainActivity) context).dc.showMenuAdd((Album)searchResults.get(position));
        				return true;
        			}
        		});
        	}
        	else{
        		// Any type not matched above ends up here and is cast to Artist on tap, so an item
        		// of another class would fail with a ClassCastException.
        		holder.text2.setText(searchResults.get(position).getSubtitle() + " " + 
        				context.getString(R.string.albums));
        		row.setOnClickListener(new OnClickListener(){
        			@Override
        			public void onClick(View v) {
        				// Only the browse branch records a position, under CAT; the search branch
        				// just sets the artist and sStatus.
        				if(((MainActivity) context).searchEnabled){
            				((MainActivity) context).currentSearchArtist = ((Artist)searchResults.get(position));
        					((MainActivity) context).sStatus = MainActivity.SearchStatus.artist;
        				}
        				else{
        					((MainActivity) context).currentArtist = ((Artist)searchResults.get(position));
        					MainActivity.browserPositions.put("CAT", position);
        					((MainActivity) context).status = MainActivity.NavStatus.albums;
        				}
        				((MainActivity) context).fillLibrary();
        			}
        		});	
        		// Artist rows get no long-click listener of their own, and with long clicks off a
        		// long press opens no menu.
        		row.setLongClickable(false);
        	}
        }        

        return row;
    }

    /**
     * Caches the row's child views so that a recycled row skips the findViewById lookups. task is
     * the art load last started for the row, kept so the next bind can cancel it before starting
     * its own.
     */
    public static class ViewHolder {
        TextView text;
        TextView text2;
        public ImageView img;
        Button btn;
        GetBitmapTask task;

        ViewHolder(View v) {
            text = (TextView) v.findViewById(R.id.search_list_title);
            text2 = (TextView) v.findViewById(R.id.search_list_subtitle);
            img = (ImageView) v.findViewById(R.id.search_list_img);
            btn = (Button) v.findViewById(R.id.search_list_button);
        }
    }
}
