/*
 * Shows a movie catalogue inside HomeActivity: home rows per category, a per-category grid, a
 * description panel with like, dislike and favourite controls, and playback start. onCreateView
 * picks a source for the catalogue JSON: the activity's in-memory string, the stored copy for the
 * same user, or a network fetch by GetVodMovies. Each path ends in processVodMovies, which gathers
 * distinct categories and then builds the rows. Tiles, grid cells and similar-movie items keep the
 * movie id as their view id, and their click handlers look the movie up again in HomeActivity's
 * movie list. HomeActivity holds the shared state, such as the current asset id, the playback URL
 * and the movie list, and the fragment reads and writes it throughout.
 */
package com.lantatia.ott.amazetv;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the VOD screen. Its public view fields and flags are assigned in onCreateView and
 * are also reachable from the hosting HomeActivity, which calls goBack, hideSynopsis and similar
 * methods to switch panels.
 */
public class VodFragment extends Fragment {
	
	public LinearLayout 	vodMoviesLayout,similarVodMoviesLayout,vodHomeLayout;
	public  RelativeLayout vodDetailedLayout,vodLoadingLayout,movieErrorLayout;
	public LinearLayout vodSynpLayout;
	public ScrollView 		moviesScrollView;
	public LinearLayout 	similarMoviesList;
	public HorizontalScrollView similarMoviesScrollView;
	public TextView 		detailedCatName,movieName,movieDuration;
	public TextView 		movie_synopsis,likes,dislikes,views;
	public String 			cur_userName,prev_userName;
	public TextView 		categoryName,movieError;
	public GridView 		detailedMovieScroll;
	public TextView 		movieDirector,movieCastCrew;
	public ImageView 		movieImage,likesImage,dislikesImage,viewsImage,favImage;
	
	/**
	 * The "movie" array of the last catalogue passed to processVodMovies. showDetailedVod reads it
	 * to fill the category grid, so the grid is empty until a catalogue has loaded.
	 */
	public JSONArray moviesArray;
	
	/**
	 * vodCategories and vodCatNames are parallel lists: index i holds a category id and its
	 * display name, in the order each category first appears in the catalogue.
	 */
	public ArrayList<Integer> vodCategories	= new ArrayList<Integer>();
	public ArrayList<String> vodCatNames	= new ArrayList<String>();
	/**
	 * Number of categories collected so far. Because it grows in step with both lists, add(count,
	 * ...) in processVodMovies always appends at the end.
	 */
	public int count = 0;
	/**
	 * fromInner is true when the description was opened from the category grid and fromOuter when
	 * it was opened from a home row. populateMovieDescription reads fromInner to decide which of
	 * those two views to hide.
	 */
	public boolean fromInner=false,fromOuter=false,isInnerScreenLaunched=false,isSynopsisLaunched=false;
	/**
	 * Created anew on each onCreateView, because an AsyncTask instance can be executed only once.
	 * onDestroyView cancels both tasks.
	 */
	GetMoviesFromLocal localMoviesAsyncTask;
	GetVodMovies moviesAsyncTask;
	public boolean synopsisFromInner=false;
	/**
	 * Movie whose description is showing. Playback reporting, like posts and favourite posts all
	 * take the asset id from it.
	 */
	public JSONObject curSelMvie=null;
	/**
	 * Stream URL of the described movie. An empty string makes the movieImage click do nothing.
	 */
	public String mviePlaybackUrl="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the same fragment instance, with its fields and category lists, across
		// configuration changes such as the switch to landscape before playback. onCreateView
		// still runs again and rebinds every view field.
		setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Every view lookup below depends on this layout defining these ids. A missing id leaves
		// the field null, and later calls on it throw.
		View rootView = inflater.inflate(R.layout.fragment_video_on_demand, container, false);
		
		vodMoviesLayout 			= (LinearLayout)rootView.findViewById(R.id.vod_movies);
		similarVodMoviesLayout 		= (LinearLayout)rootView.findViewById(R.id.similarVodMovies);
		vodDetailedLayout			= (RelativeLayout)rootView.findViewById(R.id.detailed_vod);
		vodSynpLayout				= (LinearLayout)rootView.findViewById(R.id.vod_desc_scroll);
		vodLoadingLayout			= (RelativeLayout)rootView.findViewById(R.id.vod_loading);
		vodHomeLayout				= (LinearLayout)rootView.findViewById(R.id.vod_home_layout);
		movieErrorLayout			= (RelativeLayout)rootView.findViewById(R.id.movie_error_layout);
		moviesScrollView			= (ScrollView)rootView.findViewById(R.id.vod_movies_scroll_view);
		similarMoviesScrollView 	= (HorizontalScrollView)rootView.findViewById(R.id.similarMovieScrollView);
		similarMoviesList 			= (LinearLayout)rootView.findViewById(R.id.similarMovieList);
		detailedCatName				= (TextView)rootView.findViewById(R.id.detailed_cat_name);
		movieName					= (TextView)rootView.findViewById(R.id.movie_name);
		movieDuration				= (TextView)rootView.findViewById(R.id.movie_duration);
		movie_synopsis				= (TextView)rootView.findViewById(R.id.movie_synopsis);
		likes						= (TextView)rootView.findViewById(R.id.movieLikeCount);
		dislikes					= (TextView)rootView.findViewById(R.id.movieDisLikeCount);
		views						= (TextView)rootView.findViewById(R.id.movieViewCount);
		categoryName 				= (TextView)rootView.findViewById(R.id.category_names);
		movieError					= (TextView)rootView.findViewById(R.id.movie_error);
		detailedMovieScroll			= (GridView)rootView.findViewById(R.id.detailed_vod_scroll);
		movieDirector				= (TextView)rootView.findViewById(R.id.movieDirector);
		movieCastCrew				= (TextView)rootView.findViewById(R.id.movieCastCrew);
		movieImage					= (ImageView)rootView.findViewById(R.id.movie_image);
		likesImage					= (ImageView)rootView.findViewById(R.id.movie_likes);
		dislikesImage				= (ImageView)rootView.findViewById(R.id.movie_dislikes);
		viewsImage					= (ImageView)rootView.findViewById(R.id.movie_views);
		favImage					= (ImageView)rootView.findViewById(R.id.fav_movie);
		
		// Tapping the large image in the description panel starts full-screen playback of the
		// described movie.
		movieImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The URL is filled in by the tile click handlers or by the search path in
				// onCreateView. While it is empty the tap is ignored.
				if(!mviePlaybackUrl.equals("")){
					vodSynpLayout.setVisibility(View.GONE);
					((HomeActivity)getActivity()).setTrickModeState(true);
					((HomeActivity)getActivity()).hideImageLogo();
					((HomeActivity)getActivity()).videoParent.setVisibility(View.VISIBLE);
					((HomeActivity)getActivity()).isLiveTVPlaying = true;
					((HomeActivity)getActivity()).showVideoView();
					// The player is prepared only after orientation, the full-screen flag and the
					// video view are set, so it starts in landscape layout.
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					((HomeActivity)getActivity()).isLandscape = true;
					((HomeActivity)getActivity()).setFullScreen();
					((HomeActivity)getActivity()).preparePlayer(true, mviePlaybackUrl);
					 // The play-start report happens after the player is prepared. A JSON error
					 // while reading the id is only printed, so playback is not interrupted.
					 try {
						 
						 ((HomeActivity)getActivity()).sendPlaybackAms("MOVIE",curSelMvie.getInt("id"), "PLAYSTART");
					 
					 } catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				
			}
		});
		
		// Both tasks are built up front so that onDestroyView can cancel whichever one is running.
		// Only one of them is executed below.
		localMoviesAsyncTask 	= new GetMoviesFromLocal();//async task for getting vod movies from localstorage
		moviesAsyncTask			= new GetVodMovies();
		String vodMovies		= ((HomeActivity) getActivity()).getVodMovies();
		String cacheMovies		= ((HomeActivity) getActivity()).vodMovies;
		cur_userName			= ((HomeActivity) getActivity()).getUserName();
		prev_userName			= ((HomeActivity) getActivity()).getPrevUserName();
		
		Log.e("VOD", cur_userName +"_"+prev_userName);
		// The source is chosen in order. An in-memory catalogue string wins. Next comes the stored
		// copy, but only if it is not the "N_A" marker and the same user is logged in as before.
		// Otherwise the catalogue is fetched from the server. For example, a different
		// prev_userName with a stored catalogue still goes to the network.
		if(cacheMovies != null ){
			localMoviesAsyncTask.execute();
		}else if(!vodMovies.equals("N_A") && cur_userName.equals(prev_userName)){
			localMoviesAsyncTask.execute();
		}else{//get movies from service
			moviesAsyncTask.execute(); 
		}
		
		// When the fragment opens from a search, the search flag is cleared first so that a later
		// recreation does not show the search result again. The description panel for the searched
		// movie is then shown immediately, while the catalogue is still loading.
		if(((HomeActivity)getActivity()).getVodSearch()){
			((HomeActivity)getActivity()).setVodSearch(false);
			mviePlaybackUrl = ((HomeActivity)getActivity()).getPlaybackUrl();
			populateMovieDescription(((HomeActivity)getActivity()).getSearchMovie(), ((HomeActivity)getActivity()).getSearchImgUrl());
		}else{
			// On a normal open the home rows stay hidden and the loading view stays up until
			// populateMovies or an error path swaps them.
			vodHomeLayout.setVisibility(View.GONE);
			vodLoadingLayout.setVisibility(View.VISIBLE);
		}
		return rootView;
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * Returns from the category grid to the home rows and hides the video area.
	 */
	public void goBack(){
		
		vodDetailedLayout.setVisibility(View.GONE);
		moviesScrollView.setVisibility(View.VISIBLE);
		vodMoviesLayout.setVisibility(View.VISIBLE);
		((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
		
	}
	
	/**
	 * Shows the description panel and the video area again without rebuilding their contents.
	 */
	public void showVodSynopsis(){
		vodSynpLayout.setVisibility(View.VISIBLE);
		((HomeActivity)getActivity()).videoParent.setVisibility(View.VISIBLE);
	}
		
	/**
	 * First pass over the catalogue. It collects every distinct category id and name from each
	 * movie's "categoryId" array, then builds the rows. Any JSON error stops the whole pass, and
	 * then no rows are drawn.
	 */
	public void processVodMovies(JSONObject vodMoviesData){
		
		try {
			
			// Stored in a field so that showDetailedVod can filter it later without reparsing.
			moviesArray = vodMoviesData.getJSONArray("movie");
			
			for(int i=0;i<moviesArray.length();i++){
				JSONObject vodObj = moviesArray.getJSONObject(i);
				JSONArray category= vodObj.getJSONArray("categoryId");
				
				for(int j=0;j<category.length();j++){
					int catId = category.getJSONObject(j).getInt("id");
					String catName	= category.getJSONObject(j).getString("name");
					// Deduplicates by id only, so a category keeps the name it had where it first
					// appeared. For example, ids 3, 5, 3 across movies give vodCategories [3, 5].
					if(!checkCatIdExists(catId)){
						vodCategories.add(count, catId);
						vodCatNames.add(count, catName);
						count++;
					}
				}
			}
			
			populateMovies(vodMoviesData);
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear scan of vodCategories. Integer.equals with the boxed int compares values, not
	 * references.
	 */
	public  boolean checkCatIdExists(int catId){
		boolean isAlready = false;
		
		for(int i=0;i<vodCategories.size();i++){
			
			if(vodCategories.get(i).equals(catId)){
				isAlready=true;
				break;
			}
		}
		return isAlready;
	}
	
	/**
	 * Builds one horizontal row per collected category. Each row lists the catalogue's movies that
	 * carry that category id, in catalogue order, up to Config.MAX_MOVIES_TO_DISPLAY tiles.
	 */
	public void populateMovies(JSONObject vodMovieData){
		
		try {
			
			JSONArray movieDataArray   	 = vodMovieData.getJSONArray("movie");
					
			for(int i=0;i<vodCategories.size();i++){
				 
				 View 		itemView		=LayoutInflater.from(getActivity()).inflate(R.layout.single_movie_row, vodMoviesLayout,false); 
				 LinearLayout singleRowList	=(LinearLayout)itemView.findViewById(R.id.movieList);
				 TextView catTitle			=(TextView)itemView.findViewById(R.id.movieCaTitle);
				 TextView showMore			=(TextView)itemView.findViewById(R.id.show_more);
				 // The category id becomes the "show more" view's id, so its click handler can
				 // read the id back from the view.
				 showMore.setId(vodCategories.get(i));
				 // Copied to a final local so the anonymous listener can look up the name at this
				 // row's index.
				 final int loopcount=i;
				 showMore.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((HomeActivity)getActivity()).setVodinnerStatus(true);
						isInnerScreenLaunched = true;
						int catId=v.getId();
						showDetailedVod(catId,vodCatNames.get(loopcount));
					}
				});
				 
				 // Tiles added to the current row. It is reset for each category so that every row
				 // gets its own cap.
				 int c=0;
				 
				 for(int j=0;j<movieDataArray.length();j++){
					 
					 JSONObject movie=movieDataArray.getJSONObject(j);
					 JSONArray categories = movie.getJSONArray("categoryId");
					 
					 for(int k=0;k<categories.length();k++){
						 
						 int catId = categories.getJSONObject(k).getInt("id");
						 
						 if(vodCategories.get(i).equals(catId)){
							
							 
							 // Movies past the cap are skipped, and the scan continues without
							 // adding them. A row with no matching movies is still added, with
							 // only its title.
							 if(c<Config.MAX_MOVIES_TO_DISPLAY){
								 
								 JSONArray imagesArray = movie.getJSONArray("image");
								 singleRowList.addView(insertPhoto(movie.getInt("id"),imagesArray,movie.getString("name")));
								 c++;
							 }
							 
						 }
					 }
				 }
				 
				 vodMoviesLayout.addView(itemView);
				 catTitle.setText(vodCatNames.get(i));
			}
			
			// Rows are ready, so the loading view gives way to the home layout. This runs only if
			// no JSON error occurred above.
			vodHomeLayout.setVisibility(View.VISIBLE);
			vodLoadingLayout.setVisibility(View.GONE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	 /**
	  * Builds one home-row tile: a poster ImageView and a name. The image's view id is the movie
	  * id, which its click handler uses to find the movie and open the description panel.
	  */
	 View insertPhoto(int movieId,final JSONArray imagesArray,String movieName) {
		  
		 
		 View view=LayoutInflater.from(getActivity()).inflate(R.layout.single_movie_item, vodMoviesLayout,false);;
		  ImageView imageView = (ImageView) view.findViewById(R.id.single_movie_image);
		  TextView name =(TextView) view.findViewById(R.id.movie_name);
		  
		  // These wrap-content params with margins are replaced below by a fixed tile width, so
		  // they have no lasting effect.
		  LinearLayout.LayoutParams blkLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		  blkLayout.setMargins(5, 0, 5, 0);
		  view.setLayoutParams(blkLayout);
		  int width		=((HomeActivity)getActivity()).getWidth();
      	  // A third of the screen width per tile. For example, a width of 1920 gives 640.
      	  int tileWidth	= width/3;
      	  
      	if(((HomeActivity)getActivity()).getScreenType() == 2){
      		if(((HomeActivity)getActivity()).getWidth()==1080){
      			view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
      		}else{
      			 view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
      		}
	         
	    }else if(((HomeActivity)getActivity()).getScreenType() == 1){
	    	 view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	    }else{
	    	 view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	    }
      	
      		// The image size depends on the screen type from HomeActivity, and also on the 1080
      		// width for type 2. For example, type 2 at width 1080 gives 350 by 525, and any other
      		// type outside 1 and 2 gives 150 by 210.
      		if(((HomeActivity)getActivity()).getScreenType() == 2){
      			if(((HomeActivity)getActivity()).getWidth()==1080){
      				imageView.setLayoutParams(new LinearLayout.LayoutParams(350, 525));
      			}else{
      				imageView.setLayoutParams(new LinearLayout.LayoutParams(470, 705));
      			}
      			
      		}else if(((HomeActivity)getActivity()).getScreenType() == 1){
      			imageView.setLayoutParams(new LinearLayout.LayoutParams(350, 510));
      		}else{
      			imageView.setLayoutParams(new LinearLayout.LayoutParams(150, 210));
      		}
      		
      		JSONArray imagearray = imagesArray;
			  String iconUrl="";
			try {
				
				// Only the "Icon" entry's URL is kept. If several entries are named "Icon", the
				// last one wins.
				for(int i=0;i<imagearray.length();i++){
					
					JSONObject  currImg = imagearray.getJSONObject(i);
					
					if(currImg.getString("name").equals("Icon")){
						iconUrl = currImg.getString("url");
					}else if(currImg.getString("name").equals("Screenshot")){
						currImg.getString("url");
					}
					else if(currImg.getString("name").equals("Poster")){
						currImg.getString("url");
					}
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(((HomeActivity)getActivity()).getScreenType() == 2){
				
				// An empty icon URL falls back to the bundled default movie image.
				if(!iconUrl.equals("")){
					Picasso.with(getActivity()).load(iconUrl).into(imageView);
				}else{
					Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(imageView);
				}
				
			}else if(((HomeActivity)getActivity()).getScreenType() == 1){
				if(!iconUrl.equals("")){
					Picasso.with(getActivity()).load(iconUrl).into(imageView);
				}else{
					Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(imageView);
				}
			}else{
				if(!iconUrl.equals("")){
					Picasso.with(getActivity()).load(iconUrl).into(imageView);
				}else{
					Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(imageView);
				}
			}
			
			  
		  // The movie id is stored as the view id, so the click handler recovers it with getId.
		  imageView.setId(movieId);
		  // A tile tap resolves the movie by id, chooses an image and a stream URL, updates
		  // HomeActivity's selection and opens the description panel. The two branches differ in
		  // whether the tapped movie is already the current asset and in the flags they set.
		  imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int assetId = v.getId();
				
				// This branch handles a movie other than the current asset. A failed lookup leaves
				// item null, and the exception from the next access is caught at the end.
				if(assetId != ((HomeActivity)getActivity()).getCurServiceAssetId()){
				
					try {
						
						JSONArray movies			= ((HomeActivity)getActivity()).getMoviesList();
						JSONObject item				= null;
						for(int i=0;i<movies.length();i++){
							
							
							JSONObject candidate	= movies.getJSONObject(i);
							
							// The first movie in HomeActivity's list with a matching id is used.
							if(candidate.getInt("id") == assetId){
								item = candidate;
								break;
							}
						}
						
						JSONArray images	= item.getJSONArray("image");
						
						String bigImageUrl	="";
						String iconUrl		="";
						for(int i=0;i<images.length();i++){
							
							JSONObject  currImg = images.getJSONObject(i);
							
							// Screenshot and Icon URLs are both captured, and the screen type
							// decides below which one is shown.
							if(currImg.getString("name").equals("Screenshot")){
								bigImageUrl = currImg.getString("url");
							}else if(currImg.getString("name").equals("Icon")){
								iconUrl = currImg.getString("url");
							}
							else if(currImg.getString("name").equals("Poster")){
								currImg.getString("url");
							}
						}
						String imgUrl	= iconUrl;
						// Screen types 1 and 2 show the screenshot. Other screen types show the
						// icon.
						if(((HomeActivity)getActivity()).getScreenType() == 2 || ((HomeActivity)getActivity()).getScreenType() == 1){
							imgUrl = bigImageUrl;
						}
						JSONArray streams=null;
						// Stream list choice: a free movie uses playbackStreamProfile, a paid and
						// purchased movie uses the same list, and a paid but unpurchased movie
						// uses previewStreamProfile.
						if(!item.getJSONObject("property").getBoolean("isPurchaseRequired")){
							
							streams = item.getJSONArray("playbackStreamProfile");
							
						}else if(item.getJSONObject("property").getBoolean("isPurchaseRequired")){
							
							if(item.getJSONObject("property").getBoolean("isPurchase")){
								streams = item.getJSONArray("playbackStreamProfile");
							}else{
								streams = item.getJSONArray("previewStreamProfile");
							}
						}
						String playbackUrl="";
						// The URL comes from the first "urltype" entry of each stream named Global
						// or Local. Later entries overwrite earlier ones, so for [Global→A,
						// Local→B] the result is B.
						for(int j=0;j<streams.length();j++){
							JSONObject streamObj = streams.getJSONObject(j);
							if(streamObj.getString("name").equals("Global")){
								playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
							}else if(streamObj.getString("name").equals("Local")){
								playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
							}
						}
						// Saved so that a later tap on the description image can start playback.
						// Nothing plays yet, and the video view is hidden.
						mviePlaybackUrl 	= playbackUrl;
						((HomeActivity)getActivity()).hideVideoView();
						((HomeActivity)getActivity()).setCurSelItem("MOVIE");
						((HomeActivity)getActivity()).setPlaybackUrl(playbackUrl);
						((HomeActivity)getActivity()).setTrickModeState(true);
						((HomeActivity)getActivity()).setCurSelItemId(item.getInt("id"));
						((HomeActivity)getActivity()).setCurServiceAssetId(item.getInt("id"));
						
						// Without an image URL, HomeActivity is given its "DEFAULT_MOVIE" name
						// instead.
						if(!imgUrl.equals("")){
							((HomeActivity)getActivity()).showImageLogo(imgUrl);
						}else{
							((HomeActivity)getActivity()).showImageLogo("DEFAULT_MOVIE");
						}
						// Marks the description as opened from the home rows, so
						// populateMovieDescription hides the rows' scroll view.
						fromOuter			= true;
						fromInner			= false;
						isSynopsisLaunched	= true;
						populateMovieDescription(item,imgUrl);
						
						
					} catch (Exception e) {
						e.printStackTrace();
						
					}
					
				}else{
					
					// Same steps for a tap on the movie that is already current, so the
					// description is reopened with fresh data.
					try {
						
						JSONArray movies			= ((HomeActivity)getActivity()).getMoviesList();
						JSONObject item	= null;
						for(int i=0;i<movies.length();i++){
							
							
							JSONObject candidate	= movies.getJSONObject(i);
							
							if(candidate.getInt("id") == assetId){
								item = candidate;
								break;
							}
						}
						// If the lookup fails, images stays an empty array. item is still null, so
						// the next access to it throws and the catch below ends the click.
						JSONArray images	= new JSONArray();
						
						if(item != null){
							images	= item.getJSONArray("image");
						}
				
						String bigImageUrl="";
						String iconUrl="";
						
						if(images != null){
							for(int i=0;i<images.length();i++){
								
								JSONObject  currImg = images.getJSONObject(i);
								
								if(currImg.getString("name").equals("Screenshot")){
									bigImageUrl = currImg.getString("url");
								}else if(currImg.getString("name").equals("Icon")){
									iconUrl = currImg.getString("url");
								}
								else if(currImg.getString("name").equals("Poster")){
									currImg.getString("url");
								}
							}
						}
						String imgUrl=iconUrl;
						if(((HomeActivity)getActivity()).getScreenType() == 2 || ((HomeActivity)getActivity()).getScreenType() == 1){
							imgUrl = bigImageUrl;
						}
						JSONArray streams = new JSONArray();
						if(!item.getJSONObject("property").getBoolean("isPurchaseRequired")){
							
							streams = item.getJSONArray("playbackStreamProfile");
							
						}else if(item.getJSONObject("property").getBoolean("isPurchaseRequired")){
							
							if(item.getJSONObject("property").getBoolean("isPurchase")){
								streams = item.getJSONArray("playbackStreamProfile");
							}else{
								streams = item.getJSONArray("previewStreamProfile");
							}
						}
						String playbackUrl="";
						for(int j=0;j<streams.length();j++){
							JSONObject streamObj = streams.getJSONObject(j);
							if(streamObj.getString("name").equals("Global")){
								playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
							}else if(streamObj.getString("name").equals("Local")){
								playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
							}
						}
						mviePlaybackUrl 	= playbackUrl;
						((HomeActivity)getActivity()).hideVideoView();
						((HomeActivity)getActivity()).setCurSelItem("MOVIE");
						((HomeActivity)getActivity()).setPlaybackUrl(playbackUrl);
						((HomeActivity)getActivity()).setTrickModeState(true);
						((HomeActivity)getActivity()).setCurSelItemId(item.getInt("id"));
						((HomeActivity)getActivity()).setCurServiceAssetId(item.getInt("id"));
						if(!imgUrl.equals("")){
							((HomeActivity)getActivity()).showImageLogo(imgUrl);
						}else{
							((HomeActivity)getActivity()).showImageLogo("DEFAULT_MOVIE");
						}
						fromOuter				= true;
						fromInner				= false;
						// Unlike the other branch, this one clears synopsisFromInner and leaves
						// isSynopsisLaunched untouched.
						synopsisFromInner		= false;
						populateMovieDescription(item,imgUrl);
						
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		});
      	// Returning false leaves the touch unconsumed, so the click listener still fires.
      	imageView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// The name is set last. The view is returned to populateMovies, which adds it to the row.
		name.setText(movieName);
		  
		  return view;
		}
	
/**
 * Runs its own AsyncTask with the same logic as GetMoviesFromLocal, loading the cached or stored
 * catalogue and then building the rows or the error view.
 */
public void getVodMoviesFromLocal(){
		
	new AsyncTask<Void, Void, String>() {

		
		@Override
		protected String doInBackground(Void... arg0) {
			
			// Prefers the activity's in-memory string over the stored copy.
			String cacheMovies = ((HomeActivity)getActivity()).vodMovies;
			if(cacheMovies != null){
				return cacheMovies;
			}else{
				return ((HomeActivity) getActivity()).getVodMovies();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				
				// "NO_MOVIES" is the marker written after a failed fetch, and it goes straight to
				// the error view.
				if(!result.equals("NO_MOVIES")){
					// The parsed catalogue is written back to both the activity field and storage,
					// so the next open finds it in memory.
					JSONObject storedMovies	= new JSONObject(result);
					((HomeActivity)getActivity()).vodMovies	= storedMovies.toString();
					((HomeActivity)getActivity()).storeVodMovies(storedMovies.toString());
					
					if(storedMovies.getJSONObject("responseStatus").getString("statusCode").equals("200")){   
						((HomeActivity) getActivity()).setMoviesList(storedMovies.getJSONArray("movie"));
						processVodMovies(storedMovies);
					}else{
						vodHomeLayout.setVisibility(View.GONE);
						vodLoadingLayout.setVisibility(View.GONE);
						movieErrorLayout.setVisibility(View.VISIBLE);
						movieError.setText("No movies available");
					}
					
				}else{
					vodHomeLayout.setVisibility(View.GONE);
					vodLoadingLayout.setVisibility(View.GONE);
					movieErrorLayout.setVisibility(View.VISIBLE);
					movieError.setText("No movies available");
				}
				
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}	
		}
	}.execute();
	
}
		
/**
 * Loads the catalogue without the network. doInBackground returns the in-memory string or the
 * stored one, and onPostExecute parses it on the UI thread and builds the rows.
 */
public class GetMoviesFromLocal extends AsyncTask<Void, Void, String>{
	
	@Override
	protected String doInBackground(Void... arg0) {
		String cacheMovies = ((HomeActivity)getActivity()).vodMovies;
		if(cacheMovies != null){
			return cacheMovies;
		}else{
			return ((HomeActivity) getActivity()).getVodMovies();
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		try {
			
			// A null result would throw here. The catch below only logs it, so the loading view
			// stays up.
			if(!result.equals("NO_MOVIES")){
				JSONObject storedMovies	= new JSONObject(result);
				((HomeActivity)getActivity()).vodMovies	= storedMovies.toString();
				((HomeActivity)getActivity()).storeVodMovies(storedMovies.toString());
				
				// The row builder runs only when the saved response has status code "200". Any
				// other code shows "No movies available".
				if(storedMovies.getJSONObject("responseStatus").getString("statusCode").equals("200")){   
					((HomeActivity) getActivity()).setMoviesList(storedMovies.getJSONArray("movie"));
					processVodMovies(storedMovies);
				}else{
					vodHomeLayout.setVisibility(View.GONE);
					vodLoadingLayout.setVisibility(View.GONE);
					movieErrorLayout.setVisibility(View.VISIBLE);
					movieError.setText("No movies available");
				}
				
			}else{
				vodHomeLayout.setVisibility(View.GONE);
				vodLoadingLayout.setVisibility(View.GONE);
				movieErrorLayout.setVisibility(View.VISIBLE);
				movieError.setText("No movies available");
			}
			
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		super.onPostExecute(result);
	}
}
	
/**
 * Fills the description panel for one movie and makes it visible. The steps run in order: similar
 * movies, title and year, categories, runtime, director, cast, like icons and counts, favourite
 * state, synopsis, then the poster. A JSON error partway through leaves the earlier fields set and
 * the panel possibly still hidden.
 */
public void populateMovieDescription(JSONObject item,String imgUrl){
		
	// Called before curSelMvie changes, and it uses only the item argument, not the field.
	populateSimilarMovies(item);	
	
		
	// Set before any field is read, so the like and favourite handlers target this movie even if a
	// later step fails.
	curSelMvie 					= item;
	StringBuilder categories	= new StringBuilder();
	try {
		
		String date="";
		
		String movName ="";
			String mviename=item.getString("name");
			
			JSONObject metadata = item.getJSONObject("metaData");
			
			// A non-empty year is appended as " ( year)". For example, "Up" with 2009 becomes "Up
			// ( 2009)".
			if(!metadata.getString("YEAROFRELEASE").equals("")){
				
				date =  " ( "+metadata.getString("YEAROFRELEASE")+")";
				
			}
			
			movName	= mviename + date;
		
		movieName.setText(movName);
		
		JSONArray cat_array = item.getJSONArray("categoryId");
		
		for(int j=0;j<cat_array.length();j++){
				
				// At most Config.MAX_MOVIE_CATEGORY_LENGTH names, each followed by " | ". The
				// separator is trimmed when the text is shown.
				if(j<Config.MAX_MOVIE_CATEGORY_LENGTH){
					categories.append(cat_array.getJSONObject(j).getString("name"));
					categories.append(" | ");
				}
		 }
			
		 	String runtime = metadata.getString("RUNTIME");
			 
		 	// RUNTIME holds minutes. For example, 135 gives 135/60 = 2 and 135%60 = 15, shown as
		 	// "2 hrs 15 mins". An empty value or "0" clears the field.
		 	if(!runtime.equals("") && !runtime.equals("0")){
				 
				int hrs  = Integer.parseInt(runtime)/60;
				int mins = Integer.parseInt(runtime)%60;
				
	         	String timeDis= String.valueOf(hrs)+" hrs "+String.valueOf(mins)+" mins";
			 
			 	movieDuration.setText(timeDis);
		 	}else{
		 		movieDuration.setText("");
		 	}
		 	
		 	String dirName="";
		 	
		 	// A JSON null becomes "NA", and an empty string also falls through to "NA" below.
		 	if(metadata.isNull("DIRECTORS")){
		 		dirName ="NA";
		 	}else{
		 		dirName = metadata.getString("DIRECTORS");
		 	}
		 	
		 	if(dirName != null && !dirName.equals("")){
		 		
		 		movieDirector.setText("Director : "+ dirName);
		 	}else{

		 		movieDirector.setText("Director : "+ "NA");
		 	}
		 	
		 	String castCrew="";
		 	
		 	if(metadata.isNull("CASTCREW")){
		 		
		 		castCrew = "NA";
		 	}else{
		 		castCrew = metadata.getString("CASTCREW");
		 	}
		 	
		 	if(castCrew != null && !castCrew.equals("")){
		 		movieCastCrew.setText("Starring : "+ castCrew);
		 	}else{
		 		movieCastCrew.setText("Starring : "+ "NA");
		 	}
		 	
		 	String cats	= categories.toString();
			
	RelativeLayout.LayoutParams layoutParams	= null; 

		 	// The screenType field is read directly here. The size of the three count icons and of
		 	// the favourite icon depends on it: 105 for type 2, 70 for type 1, and otherwise 35
		 	// for the count icons and 50 for the favourite icon.
		 	if(((HomeActivity) getActivity()).screenType == 2){
				 layoutParams= new RelativeLayout.LayoutParams(105,105);
				 likesImage.setLayoutParams(new RelativeLayout.LayoutParams(105,105));
				 dislikesImage.setLayoutParams(new RelativeLayout.LayoutParams(105,105));
				 viewsImage.setLayoutParams(new RelativeLayout.LayoutParams(105,105));
			 }else if(((HomeActivity) getActivity()).screenType == 1){
				 layoutParams= new RelativeLayout.LayoutParams(70,70);
				 likesImage.setLayoutParams(new RelativeLayout.LayoutParams(70,70));
				 dislikesImage.setLayoutParams(new RelativeLayout.LayoutParams(70,70));
				 viewsImage.setLayoutParams(new RelativeLayout.LayoutParams(70,70));
			 }else{
				 layoutParams= new RelativeLayout.LayoutParams(50,50);
				 likesImage.setLayoutParams(new RelativeLayout.LayoutParams(35,35));
				 dislikesImage.setLayoutParams(new RelativeLayout.LayoutParams(35,35));
				 viewsImage.setLayoutParams(new RelativeLayout.LayoutParams(35,35));
			 }
							 
						 // The state is compared in lower case. "new" and "like" have their own
						 // icons, and any other value shows the disliked icons.
						 if(item.getString("likeState").toLowerCase().equals("new")){ //new
								likesImage.setImageResource(R.drawable.likes);
								dislikesImage.setImageResource(R.drawable.dislikes);
							 }else if(item.getString("likeState").toLowerCase().equals("like")){ //liked 
								 likesImage.setImageResource(R.drawable.like_enable);
								 dislikesImage.setImageResource(R.drawable.dislikes);
							 }else{  //disliked
								 likesImage.setImageResource(R.drawable.likes);
								 dislikesImage.setImageResource(R.drawable.dislikeenable);
							 }
					// layoutParams always holds one of the three sizes above, since every branch
					// assigns it.
					layoutParams.setMargins(10, 10, 10, 10);
					favImage.setLayoutParams(layoutParams);
					
					// The movie id goes into the view id. bookFavourite receives it on click.
					favImage.setId(item.getInt("id"));
					favImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							bookFavourite(v.getId());
						}
					});
					
					if(((HomeActivity)getActivity()).isFavourite(item.getInt("id"))){
						favImage.setImageResource(R.drawable.fav_selected);
					}else{
						favImage.setImageResource(R.drawable.fav);
					}
					
					// Both like handlers read the current state from the view tag, which is set
					// further down and updated by PostLike and Postdislikes after each tap.
					likesImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							PostLike(v.getTag().toString());
						}
					});
					dislikesImage.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Postdislikes(v.getTag().toString());
						}
					});
					
					// Counts are kept in fields so that like and dislike taps can adjust and
					// display them without reading the movie again.
					totalViews	= item.getInt("viewCount");
					likeCount	= item.getInt("likeCount");
					disLikeCount= item.getInt("dislikeCount");
					likes.setText(""+likeCount);
					dislikes.setText(""+disLikeCount);
					views.setText(""+totalViews);
				
					likesImage.setTag(item.getString("likeState"));
					dislikesImage.setTag(item.getString("likeState"));
					// Drops the last two characters, "| ", of the trailing separator. For example,
					// "Action | Drama | " becomes "Action | Drama ".
					categoryName.setText(cats.substring(0,cats.length()-2));
					
					// An empty synopsis shows "NA".
					movie_synopsis.setText(!metadata.getString("SYNOPSIS").equals("") ? metadata.getString("SYNOPSIS"):"NA");
					
					// The panel replaces whichever list it was opened from: the category grid when
					// fromInner is true, and the home rows otherwise.
					if(fromInner){
						vodDetailedLayout.setVisibility(View.GONE);
					}else{
						moviesScrollView.setVisibility(View.GONE);
					}
			
					((HomeActivity)getActivity()).videoParent.setVisibility(View.VISIBLE);
					vodSynpLayout.setVisibility(View.VISIBLE);
					((HomeActivity)getActivity()).setVodSynopsisStatus(true);
					
					// The poster size follows the same screen-type split as the tiles, with a
					// larger left margin on bigger screens. For example, type 2 at width 1080
					// gives 355 by 525 with a left margin of 50.
					if(((HomeActivity)getActivity()).getScreenType() == 2){
						
						RelativeLayout.LayoutParams lp;
						if(((HomeActivity)getActivity()).getWidth()==1080){
							lp		= new RelativeLayout.LayoutParams(355,525);
						}else{
							lp		= new RelativeLayout.LayoutParams(475,705);
						}
						
						lp.setMargins(50, 10, 0, 10);
						movieImage.setLayoutParams(lp);
						
					}else if(((HomeActivity)getActivity()).getScreenType() == 1){
						
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(355,510);
						lp.setMargins(40, 10, 0, 10);
						movieImage.setLayoutParams(lp);
					}else{
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(155,210);
						lp.setMargins(20, 10, 0, 10);
						movieImage.setLayoutParams(lp);
					}
					
					// imgUrl is the screenshot or icon chosen by the caller. An empty value shows
					// the bundled default image.
					if(!imgUrl.equals("")){
						Picasso.with(getActivity()).load(imgUrl).into(movieImage);
					}else{
						Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(movieImage);
					}
			
		
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
	}

/**
 * Counts for curSelMvie. populateMovieDescription loads them, and the like and dislike handlers
 * change them by one per tap.
 */
int likeCount=0,disLikeCount=0;
int totalViews=0;

/**
 * Applies a tap on the like icon. likeState is the current state taken from the icon tag, compared
 * case-insensitively. Icons, counts and both tags are updated locally, the result goes to
 * HomeActivity.updateMovieList, and then it is posted to the server.
 */
private void PostLike(String likeState){
	
	try {
		
		int assetId			= curSelMvie.getInt("id");
		
		JSONObject obj = new JSONObject();
		
		obj.put("serviceAssetId", assetId);
		
		// From "new" the state becomes Like and adds one like. For example, likes 4 and dislikes 2
		// become 5 and 2.
		if(likeState.toLowerCase().equals("new")){  //new
			
			likeState = "Like";
			obj.put("likeState", "Like");
			dislikesImage.setTag("Like");
			likesImage.setTag("Like");
			likeCount = likeCount+1;
			likes.setText(""+likeCount);
			likesImage.setImageResource(R.drawable.like_enable);
			
		}else if(likeState.toLowerCase().equals("dislike")){ //disliked
			
			likeState	= "Like";
			obj.put("likeState", "Like");
			dislikesImage.setTag("like");
			likesImage.setTag("Like");
			likeCount = likeCount+1;
			likes.setText(""+likeCount);
			disLikeCount = disLikeCount -1;
			dislikes.setText(""+disLikeCount);
			likesImage.setImageResource(R.drawable.like_enable);
			dislikesImage.setImageResource(R.drawable.dislikes);

		}else if(likeState.toLowerCase().equals("like")){   //liked
			
			likeState = "Dislike";
			dislikesImage.setTag("Dislike");
			likesImage.setTag("DisLike");
			obj.put("likeState", "Dislike");
			disLikeCount = disLikeCount +1;
			dislikes.setText(""+disLikeCount);
			likeCount = likeCount -1;
			likes.setText(""+likeCount);
			likesImage.setImageResource(R.drawable.likes);
			dislikesImage.setImageResource(R.drawable.dislikeenable);
		}
		
		((HomeActivity)getActivity()).updateMovieList(assetId,likeState,likeCount, disLikeCount);
		
		postMoviesLikeState(obj);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}
/**
 * Applies a tap on the dislike icon, mirroring PostLike. It updates tags, counts and icons
 * locally, then updates HomeActivity and posts the new state.
 */
private void Postdislikes(String likeState){
	
	try {
		
		int assetId 		= curSelMvie.getInt("id");
		JSONObject obj		= new JSONObject();
		obj.put("serviceAssetId", assetId);
		
		// From "new" the state becomes Dislike and adds one dislike, leaving likes unchanged.
		if(likeState.toLowerCase().equals("new")){  //new
			
			likeState = "Dislike";
			obj.put("likeState", "Dislike");
			dislikesImage.setTag("Dislike");
			likesImage.setTag("DisLike");
			disLikeCount = disLikeCount +1;
			dislikes.setText(""+disLikeCount);
			dislikesImage.setImageResource(R.drawable.dislikeenable);
		}else if(likeState.toLowerCase().equals("like")){ //liked
			likeState = "Dislike";
			obj.put("likeState", "Dislike");
			dislikesImage.setTag("Dislike");
			likesImage.setTag("DisLike");
			disLikeCount = disLikeCount +1;
			dislikes.setText(""+disLikeCount);
			likeCount = likeCount -1;
			likes.setText(""+likeCount);
			dislikesImage.setImageResource(R.drawable.dislikeenable);
			likesImage.setImageResource(R.drawable.likes);

		}else if(likeState.toLowerCase().equals("dislike")){   //disliked
			likeState = "Like";
			obj.put("likeState", "Like");
			dislikesImage.setTag("Like");
			likesImage.setTag("Like");
			likeCount = likeCount +1;
			likes.setText(""+likeCount);
			disLikeCount = disLikeCount-1;
			dislikes.setText(""+disLikeCount);
			dislikesImage.setImageResource(R.drawable.dislikes);
			likesImage.setImageResource(R.drawable.like_enable);
			
		}
        
		
		((HomeActivity)getActivity()).updateMovieList(assetId,likeState,likeCount, disLikeCount);
		
		postMoviesLikeState(obj);
		
	} catch (Exception e) {
		e.printStackTrace();
	}
	
}

/**
 * Sends the like-state JSON in a background task. The HomeActivity flag is raised first, on the UI
 * thread, before the request is made.
 */
private void postMoviesLikeState(final JSONObject movieObj){
	
	Log.e("movie object", movieObj.toString());
	((HomeActivity)getActivity()).isLikeStateChanged = true;
	
	new AsyncTask<Void, Void,String>(){
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				
				// The session id from HomeActivity goes into the request path.
				String url = "http://203.0.113.10:8080/appserver/rest/"+((HomeActivity)getActivity()).getSessionId()+"/vod/likestate";
				Log.e("post url", "/vod/likestate");
				URL obj = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				conn.setRequestProperty("Access-Control-Allow-Origin","*");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				// The body is the JSON text in UTF-8, holding serviceAssetId and, when set,
				// likeState.
				OutputStream os = conn.getOutputStream();
				os.write(movieObj.toString().getBytes("UTF-8"));
				os.close();
				
				InputStream in = new BufferedInputStream(conn.getInputStream());
				// The response is read as ISO-8859-1 and is only logged. Any exception makes the
				// task return null, and the local state already changed is kept.
				String response = IOUtils.toString(in, "ISO-8859-1");
				in.close();
				conn.disconnect();
				
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				Log.e("like response", result);
			}
			
			super.onPostExecute(result);
		}
		
	}.execute();
	
}
/**
 * Refills the horizontal similar-movies strip with other catalogue movies that share at least one
 * category with the given movie. Categories are taken in the movie's order and matches in
 * catalogue order.
 */
public void populateSimilarMovies(JSONObject movie){
		
	//populate similar movies
	similarMoviesList.removeAllViews();
	
	try {
		JSONArray movies = ((HomeActivity)getActivity()).getMoviesList();
		
		JSONArray movie_categories = movie.getJSONArray("categoryId");
		
		// c counts items across all categories together, so the cap applies to the whole strip.
		int c=0;
		for(int i=0;i<movie_categories.length();i++){
			
			for(int j=0;j<movies.length();j++){
				
				JSONObject singleMovie		=movies.getJSONObject(j);
				JSONArray categories		=singleMovie.getJSONArray("categoryId");
				
				for(int k=0;k<categories.length();k++){
					
					int catId =categories.getJSONObject(k).getInt("id");
					
						// Four conditions must all hold: the category matches, the cap is not
						// reached, the candidate is not the movie itself, and it is not already
						// present. The presence check works because insertSimilarPhoto gives each
						// image the movie id as its view id, and findViewById searches
						// descendants. For example, a movie in two shared categories appears once.
						if(movie_categories.getJSONObject(i).getInt("id") == catId && c < Config.MAX_SIMILAR_MOVIES_TO_DISPLAY && singleMovie.getInt("id") != movie.getInt("id")
								&& similarMoviesList.findViewById(singleMovie.getInt("id")) == null){ //add just 8 movies
							JSONArray images = singleMovie.getJSONArray("image");
							similarMoviesList.addView(insertSimilarPhoto(singleMovie.getInt("id"), images, singleMovie.getString("name")));
							c++;
						}
										
				}
								
			}
			
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}

/**
 * Builds one similar-movie item with the same image selection as insertPhoto but fixed heights.
 * Its click handler only switches the description to the tapped movie.
 */
View insertSimilarPhoto(int movieId,final JSONArray imagesArray,String movieName) {
	 
	 View view=LayoutInflater.from(getActivity()).inflate(R.layout.single_similar_movie_item, similarVodMoviesLayout,false);;
	  ImageView imageView = (ImageView) view.findViewById(R.id.similar_movie_image);
	  TextView name =(TextView) view.findViewById(R.id.similar_movie_name);
	  
	  LinearLayout.LayoutParams blkLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
	  blkLayout.setMargins(0, 0, 2, 0);
	  view.setLayoutParams(blkLayout);
	  
	  int width		=((HomeActivity)getActivity()).getWidth();
  	  // A third of the screen width, as for home tiles, with a height fixed per screen type below.
  	  int tileWidth	= width/3;
  	  
  	if(((HomeActivity)getActivity()).getScreenType() == 2){
  		if(((HomeActivity)getActivity()).getWidth()==1080){
  			view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, 525));
  		}else{
  			 view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, 705));
  		}
         
    }else if(((HomeActivity)getActivity()).getScreenType() == 1){
    	 view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, 510));
    }else{
    	 view.setLayoutParams(new LinearLayout.LayoutParams(tileWidth, 210));
    }
  	
  		if(((HomeActivity)getActivity()).getScreenType() == 2){
  			if(((HomeActivity)getActivity()).getWidth()==1080){
  				imageView.setLayoutParams(new LinearLayout.LayoutParams(355, 525));
  			}else{
  				imageView.setLayoutParams(new LinearLayout.LayoutParams(475, 705));
  			}
  			
  		}else if(((HomeActivity)getActivity()).getScreenType() == 1){
  			imageView.setLayoutParams(new LinearLayout.LayoutParams(355, 510));
  		}else{
  			imageView.setLayoutParams(new LinearLayout.LayoutParams(155, 210));
  		}
  		
  		JSONArray imagearray = imagesArray;
		  String iconUrl="";
		try {
			
			for(int i=0;i<imagearray.length();i++){
				
				JSONObject  currImg = imagearray.getJSONObject(i);
				
				// Only the "Icon" URL is used for the strip image, and the last matching entry
				// wins.
				if(currImg.getString("name").equals("Icon")){
					iconUrl = currImg.getString("url");
				}else if(currImg.getString("name").equals("Screenshot")){
					currImg.getString("url");
				}
				else if(currImg.getString("name").equals("Poster")){
					currImg.getString("url");
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(((HomeActivity)getActivity()).getScreenType() == 2){
			
			if(!iconUrl.equals("")){
				Picasso.with(getActivity()).load(iconUrl).into(imageView);
			}else{
				Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(imageView);
			}
			
		}else if(((HomeActivity)getActivity()).getScreenType() == 1){
			if(!iconUrl.equals("")){
				Picasso.with(getActivity()).load(iconUrl).into(imageView);
			}else{
				Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(imageView);
			}
		}else{
			if(!iconUrl.equals("")){
				Picasso.with(getActivity()).load(iconUrl).into(imageView);
			}else{
				Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(imageView);
			}
		}
  
  imageView.setId(movieId);
  imageView.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		
		int assetId		=v.getId();
		// A tap on the movie already selected does nothing.
		if(assetId != ((HomeActivity)getActivity()).getCurServiceAssetId()){
			
			try {
				
				JSONArray movies			= ((HomeActivity)getActivity()).getMoviesList();
				JSONObject item				= null;
				for(int i=0;i<movies.length();i++){
					
					
					JSONObject candidate = movies.getJSONObject(i);
					
					if(candidate.getInt("id") == assetId){
						item = candidate;
						break;
					}
				}
				
				JSONArray images	= null;
				if(item != null){
					images			= item.getJSONArray("image");
				}
				
				String bigImageUrl="";
				String iconUrl="";
				if(images != null){
					for(int i=0;i<images.length();i++){
						
						JSONObject  currImg = images.getJSONObject(i);
						
						if(currImg.getString("name").equals("Screenshot")){
							bigImageUrl = currImg.getString("url");
						}else if(currImg.getString("name").equals("Icon")){
							iconUrl = currImg.getString("url");
						}
						else if(currImg.getString("name").equals("Poster")){
							currImg.getString("url");
						}
					}
				}
				String imgUrl=iconUrl;
				// The screenshot is used on screen types 1 and 2, and the icon elsewhere.
				if(((HomeActivity)getActivity()).getScreenType() == 2 || ((HomeActivity)getActivity()).getScreenType() == 1){
					imgUrl=bigImageUrl;
				}
				JSONArray streams = null;
			
				// Same stream choice as the home tiles: a free movie, or a paid one already
				// bought, uses playbackStreamProfile, and an unbought paid movie uses
				// previewStreamProfile. The last Global or Local entry found supplies the URL.
				if(!item.getJSONObject("property").getBoolean("isPurchaseRequired")){
					
					streams = item.getJSONArray("playbackStreamProfile");
					
				}else if(item.getJSONObject("property").getBoolean("isPurchaseRequired")){
					
					if(item.getJSONObject("property").getBoolean("isPurchase")){
						streams = item.getJSONArray("playbackStreamProfile");
					}else{
						streams = item.getJSONArray("previewStreamProfile");
					}
				}
				String playbackUrl="";
				for(int j=0;j<streams.length();j++){
					JSONObject streamObj = streams.getJSONObject(j);
					if(streamObj.getString("name").equals("Global")){
						playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
					}else if(streamObj.getString("name").equals("Local")){
						playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
					}
				}
				mviePlaybackUrl 		= playbackUrl;
				((HomeActivity)getActivity()).hideVideoView();
				((HomeActivity)getActivity()).setCurSelItem("MOVIE");
				((HomeActivity)getActivity()).setPlaybackUrl(playbackUrl);
				((HomeActivity)getActivity()).setTrickModeState(true);
				((HomeActivity)getActivity()).setCurSelItemId(item.getInt("id"));
				((HomeActivity)getActivity()).setCurServiceAssetId(item.getInt("id"));
				if(!imgUrl.equals("")){
					((HomeActivity)getActivity()).showImageLogo(imgUrl);
				}else{
					((HomeActivity)getActivity()).showImageLogo("DEFAULT_MOVIE");
				}
				
				// No fromInner or fromOuter flag changes here, so the panel hides whichever list
				// the previous opening chose.
				populateMovieDescription(item,imgUrl);
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
});
	  
  imageView.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}
	});
  name.setText(movieName);
  
  return view;
}

/**
 * Goes back from the description panel to the category grid and marks the inner screen active in
 * HomeActivity.
 */
public void hideSynopsis(){
	vodDetailedLayout.setVisibility(View.VISIBLE);
	vodSynpLayout.setVisibility(View.GONE);	
	((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
	((HomeActivity)getActivity()).setVodinnerStatus(true);
}

/**
 * Goes back from the description panel to the home rows.
 */
public void hideSynop(){
	vodSynpLayout.setVisibility(View.GONE);
	((HomeActivity)getActivity()).videoParent.setVisibility(View.GONE);
	moviesScrollView.setVisibility(View.VISIBLE);
}


/**
 * Opens the grid for one category. It gathers, in catalogue order, each movie tagged with catId
 * into three parallel lists (ids, raw image JSON text and names) and hands them to
 * CustomGridAdapter.
 */
public void showDetailedVod(int catId,String catName){
		
		try{
			
			detailedCatName.setText(catName);
			
			ArrayList<Integer> ids		= new ArrayList<Integer>();
			ArrayList<String> images	= new ArrayList<String>();
			ArrayList<String> names		= new ArrayList<String>();
			
			// This local shadows the count field and only indexes the three local lists.
			int count=0;
			
			for(int i=0;i<moviesArray.length();i++){
				
				JSONObject singleMovie		  = moviesArray.getJSONObject(i);
				JSONArray categoriesArray	  = singleMovie.getJSONArray("categoryId");
				
				for(int j=0;j<categoriesArray.length();j++){
					
					int categoryId = categoriesArray.getJSONObject(j).getInt("id");
					if(catId == categoryId){
						
						ids.add(count, singleMovie.getInt("id"));
						singleMovie.getJSONArray("image");
						// getString on an array value returns its JSON text.
						// CustomGridAdapter.getView parses that text back with new JSONArray.
						images.add(count, singleMovie.getString("image"));
						names.add(count, singleMovie.getString("name"));
						
						count++;
					}
				}
				
				// True only on the last movie, so the adapter is set once after every movie has
				// been scanned. An empty catalogue never reaches this, and the grid stays hidden.
				if(i >= moviesArray.length()-1){
					
					//call the category adapter to populate the category related movies in grid view
					
					detailedMovieScroll.setColumnWidth(((HomeActivity)getActivity()).getWidth()/2);
					
					CustomGridAdapter categoryGridAdapter = new CustomGridAdapter((HomeActivity)getActivity(), ids, images, names);
			        
			        detailedMovieScroll.setAdapter(categoryGridAdapter);
			        
			        moviesScrollView.setVisibility(View.GONE);
					vodSynpLayout.setVisibility(View.GONE);
					vodDetailedLayout.setVisibility(View.VISIBLE);
					
				}
			}
		} catch (Exception e) {
			Log.e("VOD Error", e.getMessage());
		}
	}
	
	/**
	 * Toggles the favourite state of the described movie. It flips the icon, updates
	 * HomeActivity's local favourites, and posts a one-entry list in the form
	 * {"favourite":[{...}]}.
	 */
	public void bookFavourite(int movieId){
		
		try {
			
			JSONObject favObject = new JSONObject();
			
			// The asset id comes from curSelMvie. movieId comes from favImage's view id, which
			// populateMovieDescription sets from the same movie.
			favObject.put("serviceassetid", curSelMvie.getInt("id"));
			favObject.put("favouritegroupid", 1);
			
			JSONObject favourite = new JSONObject();
			
			// The current state decides the direction. A favourite is removed locally and the list
			// is refreshed, while a new one is added with the same object that is posted.
			if(((HomeActivity)getActivity()).isFavourite(movieId)){
				
				favObject.put("isFavourite", false);
				favImage.setImageResource(R.drawable.fav);
				 
				 //delete vod favourite
			 ((HomeActivity)getActivity()).deleteVodFavourite(movieId);
			 ((HomeActivity)getActivity()).refreshVODFavList();
			}else{
				favImage.setImageResource(R.drawable.fav_selected);
				favObject.put("isFavourite", true);
				((HomeActivity)getActivity()).addVODFavourite(movieId,favObject);
			}
			
			JSONArray array = new JSONArray();
			array.put(favObject);
			
			favourite.put("favourite", array);
			
			postFavourite(movieId,favourite);
			
		} catch (Exception e) {
			Log.e("VOD Error", e.getMessage());
		}
		
	}
	
	/**
	 * POSTs the favourite JSON in a background task. The response is read as UTF-8 and not used,
	 * and a failure is only logged, so the local change stays.
	 */
	public void postFavourite(int movieId,final JSONObject favourite){
		new AsyncTask<Void, Void, String>(){
			
			@Override
			protected String doInBackground(Void... arg0) {
				
				try {
				
					// The session id from HomeActivity is part of the request path.
					URL url = new URL("http://203.0.113.10:8080/appserver/rest/"+((HomeActivity)getActivity()).getSessionId()+"/vod/favourites");
					Log.e("URL to post", "/vod/favourites");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
					conn.setRequestProperty("Access-Control-Allow-Origin","*");
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					
					OutputStream os = conn.getOutputStream();
					os.write(favourite.toString().getBytes("UTF-8"));
					os.close();
					
					InputStream in = new BufferedInputStream(conn.getInputStream());
					String response = IOUtils.toString(in, "UTF-8");
					in.close();
					conn.disconnect();
					
					return response; 
					
				} catch (Exception e) {
					Log.e("vod error", "Error in post"+e.getMessage());
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}.execute();
		
	}
		
	/**
	 * Adapter for the category grid. Position i reads index i of three parallel lists built by
	 * showDetailedVod: movie id, image array JSON text and name.
	 */
	public class CustomGridAdapter extends BaseAdapter {
		
		Context context;
	    /**
	     * All three lists must have the same length, since getCount uses movieIds and getView
	     * indexes the other two with the same position.
	     */
	    public ArrayList<Integer> movieIds;
	    public ArrayList<String> imagesarray;
	    public ArrayList<String> movieNames;
	    
		private LayoutInflater inflater=null;
	     
		public class Holder
		{
			TextView tv;
			ImageView img;
		}
	
		/**
		 * A failure in the constructor is only logged, which can leave inflater null for getView.
		 */
		CustomGridAdapter(HomeActivity homeActivity,ArrayList<Integer> MovieIds,ArrayList<String> Images,ArrayList<String> MovieNames) 
		{
			
			try {
				this.movieNames=MovieNames;
				context			=homeActivity;
				imagesarray		=Images;
				movieIds		=MovieIds;
				inflater = (LayoutInflater)homeActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} catch (Exception e) {
				Log.e("VOD error", e.getMessage());
			}
			
			
	     }
	
	    @Override
	    public int getCount() {
	        return movieIds.size();
	    }
	 
	    @Override
	    public Object getItem(int position) {
	        // Both getItem and getItemId return the position itself, not the movie.
	        return position;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // Each call inflates a new cell and does not use convertView, so the Holder only
	        // groups this cell's two views.
	        Holder holder=new Holder();
	        
	        View rowView=inflater.inflate(R.layout.detailed_vod_category, null);
	        int width	=((HomeActivity)getActivity()).getWidth();
	    	// Cell width is a third of the screen. For example, a width of 1920 gives 640.
	    	int tileWidth=width/3;
	    	int tileHeight	= tileWidth *9/16;
	    	
	        
	        holder.tv=(TextView) rowView.findViewById(R.id.vodtextView1);
	        
	        holder.img=(ImageView) rowView.findViewById(R.id.vodimageView1);
	         
	        if(((HomeActivity)getActivity()).getScreenType() == 2){
	        	 if(((HomeActivity)getActivity()).getWidth()==1080){
	        		 rowView.setLayoutParams(new AbsListView.LayoutParams(tileWidth, AbsListView.LayoutParams.WRAP_CONTENT));
		         }else{
		        	 rowView.setLayoutParams(new AbsListView.LayoutParams(tileWidth, AbsListView.LayoutParams.WRAP_CONTENT));
		         }
	        }else if(((HomeActivity)getActivity()).getScreenType() == 1){
	        	 rowView.setLayoutParams(new AbsListView.LayoutParams(tileWidth, AbsListView.LayoutParams.WRAP_CONTENT));
	        }else{
	        	 rowView.setLayoutParams(new AbsListView.LayoutParams(tileWidth, AbsListView.LayoutParams.WRAP_CONTENT));
	        }
	        
	        if(((HomeActivity)getActivity()).getScreenType() == 2){
	        	if(((HomeActivity)getActivity()).getWidth()==1080){
	        		holder.img.setLayoutParams(new LinearLayout.LayoutParams(355, 525));
	        	}else{
	        		holder.img.setLayoutParams(new LinearLayout.LayoutParams(475, 705));
	        	}
	        	
	        }else if(((HomeActivity)getActivity()).getScreenType() == 1){
	        	// On screen type 1, a width of exactly 720 gets the smaller 235 by 345 image, and
	        	// other widths get 355 by 510.
	        	if(((HomeActivity)getActivity()).getWidth()==720){
	        		holder.img.setLayoutParams(new LinearLayout.LayoutParams(235, 345));
	        	}else{
	        		holder.img.setLayoutParams(new LinearLayout.LayoutParams(355, 510));
	        	}
	        	
	        }else{
	        	holder.img.setLayoutParams(new LinearLayout.LayoutParams(155, 210));
	        }
	         
	        holder.tv.setText(movieNames.get(position));
	        
	    	String bigImageUrl="";
	    	String posterUrl="";
	        
	    	
	    	JSONArray imagesarr = null;
			
			try {
				
				// The stored string is the movie's "image" array text. A parse failure is logged
				// and leaves both URLs empty, so the default image is used.
				if(imagesarray.get(position) != null){
					imagesarr = new JSONArray(imagesarray.get(position));
								
					for(int i=0;i<imagesarr.length();i++){
						JSONObject currImg = imagesarr.getJSONObject(i);
						if(currImg.getString("name").equals("Icon")){
							currImg.getString("url");
						}else if(currImg.getString("name").equals("Screenshot")){
							bigImageUrl = currImg.getString("url");
						}
						else if(currImg.getString("name").equals("Poster")){
							posterUrl = currImg.getString("url");
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("vod error", e.getMessage());
			}
       		      	
           	// Screen type 2 shows the Screenshot URL, and other types show the Poster URL. Either
           	// one falls back to the bundled default image when empty.
           	if(((HomeActivity)getActivity()).getScreenType() == 2){
			    
           		if(!bigImageUrl.equals("")){
           			
           			Picasso.with(getActivity()).load(bigImageUrl).into(holder.img);
           		}else{
           			
           			 Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(holder.img);
           		}
           		
			}else if(((HomeActivity)getActivity()).getScreenType() == 1){
			    
				if(!posterUrl.equals("")){
					Picasso.with(getActivity()).load(posterUrl).into(holder.img);
				}else{
					Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(holder.img);
				}
			 	
			 	
	       	}else{
	       
				if(!posterUrl.equals("")){
					 Picasso.with(getActivity()).load(posterUrl).into(holder.img);
				}else{
					 Picasso.with(getActivity()).load(R.drawable.default_movie_icon).into(holder.img);
				}
			}
	        
	       // The movie id as view id lets the click handler find the movie again in HomeActivity's
	       // list.
	       holder.img.setId(movieIds.get(position));
		  
		  // A grid tap on a new movie selects it, starts playback at once when a stream URL
		  // exists, and opens the description panel. A tap on the current movie only reopens the
		  // panel.
		  holder.img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int assetId		=v.getId();
				
				if(assetId != ((HomeActivity)getActivity()).getCurServiceAssetId()){
				
					try {
						
						JSONArray movies			= ((HomeActivity)getActivity()).getMoviesList();
						JSONObject item=null;
						for(int i=0;i<movies.length();i++){
							
							
							JSONObject candidate = movies.getJSONObject(i);
							
							if(candidate.getInt("id") == assetId){
								item = candidate;
								break;
							}
						}
						
						JSONArray images	= null;
						
						if(item != null){
							images			= item.getJSONArray("image");
						}
						
						String bigImageUrl="";
						String iconUrl="";
						
						if(images != null){
							for(int i=0;i<images.length();i++){
								
								JSONObject  currImg = images.getJSONObject(i);
								
								if(currImg.getString("name").equals("Screenshot")){
									bigImageUrl = currImg.getString("url");
								}else if(currImg.getString("name").equals("Icon")){
									iconUrl = currImg.getString("url");
								}
								else if(currImg.getString("name").equals("Poster")){
									currImg.getString("url");
								}
							}
						}
						
						String imgUrl=iconUrl;
						if(((HomeActivity)getActivity()).getScreenType() == 2 || ((HomeActivity)getActivity()).getScreenType() == 1){
							imgUrl=bigImageUrl;
						}
						
						// Unlike the home tiles, this path checks item and streams for null, so a
						// movie without a stream leaves playbackUrl empty and nothing plays.
						JSONArray streams = null;
						String playbackUrl="";
						if(item != null){
							if(!item.getJSONObject("property").getBoolean("isPurchaseRequired")){
								
								streams = item.getJSONArray("playbackStreamProfile");
								
							}else if(item.getJSONObject("property").getBoolean("isPurchaseRequired")){
								
								if(item.getJSONObject("property").getBoolean("isPurchase")){
									streams = item.getJSONArray("playbackStreamProfile");
								}else{
									streams = item.getJSONArray("previewStreamProfile");
								}
							}
							
							if(streams != null){
								
								for(int j=0;j<streams.length();j++){
									JSONObject streamObj = streams.getJSONObject(j);
									if(streamObj.getString("name").equals("Global")){
										playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
									}else if(streamObj.getString("name").equals("Local")){
										playbackUrl = streamObj.getJSONArray("urltype").getJSONObject(0).getString("value");
									}
								}
							}
							
							mviePlaybackUrl = playbackUrl;
							
							// Playback starts here with the same steps as the description image
							// tap: hide the panel, set landscape and full screen, prepare the
							// player, then report the play start.
							if(!mviePlaybackUrl.equals("")){
								vodSynpLayout.setVisibility(View.GONE);
								((HomeActivity)getActivity()).setCurSelItem("MOVIE");
								((HomeActivity)getActivity()).setPlaybackUrl(playbackUrl);
								((HomeActivity)getActivity()).setTrickModeState(true);
								((HomeActivity)getActivity()).setCurSelItemId(item.getInt("id"));
								((HomeActivity)getActivity()).setCurServiceAssetId(item.getInt("id"));
								((HomeActivity)getActivity()).hideImageLogo();
								((HomeActivity)getActivity()).videoParent.setVisibility(View.VISIBLE);
								((HomeActivity)getActivity()).isLiveTVPlaying = true;
								((HomeActivity)getActivity()).showVideoView();
								getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
								((HomeActivity)getActivity()).isLandscape = true;
								((HomeActivity)getActivity()).setFullScreen();
								((HomeActivity)getActivity()).preparePlayer(true, mviePlaybackUrl);
								 try {
									 
									 ((HomeActivity)getActivity()).sendPlaybackAms("MOVIE",item.getInt("id"), "PLAYSTART");
								 
								 } catch (JSONException e) {
									e.printStackTrace();
								}
								
								
							}
							
							if(!imgUrl.equals("")){
								((HomeActivity)getActivity()).showImageLogo(imgUrl);
							}else{
								((HomeActivity)getActivity()).showImageLogo("DEFAULT_MOVIE");
							}
						}
						
						// The flags mark the grid as the origin, so populateMovieDescription hides
						// the grid rather than the home rows.
						fromOuter			= false;
						fromInner			= true;
						synopsisFromInner	= true;
						// Runs even when item is null. Its first JSON access then throws, and the
						// catch below ends the click.
						populateMovieDescription(item,imgUrl);
						
						
					} catch (Exception e) {
						e.printStackTrace();
						
					}
					
				}else{
					
					// Branch for a tap on the current movie. It skips the stream and selection
					// updates and reopens the description.
					try {
						
						JSONArray movies			= ((HomeActivity)getActivity()).getMoviesList();
						JSONObject item	= null;
						for(int i=0;i<movies.length();i++){
							
							
							JSONObject candidate = movies.getJSONObject(i);
							
							if(candidate.getInt("id") == assetId){
								item = candidate;
								break;
							}
						}
						JSONArray images	= null;
						
						if(item != null){
							images	= item.getJSONArray("image");
						}
				
						String bigImageUrl="";
						String iconUrl="";
						
						if(images != null){
							for(int i=0;i<images.length();i++){
								
								JSONObject  currImg = images.getJSONObject(i);
								
								if(currImg.getString("name").equals("Screenshot")){
									bigImageUrl = currImg.getString("url");
								}else if(currImg.getString("name").equals("Icon")){
									iconUrl = currImg.getString("url");
								}
								else if(currImg.getString("name").equals("Poster")){
									currImg.getString("url");
								}
							}
						}
						String imgUrl=iconUrl;
						if(((HomeActivity)getActivity()).getScreenType() == 2 || ((HomeActivity)getActivity()).getScreenType() == 1){
							imgUrl=bigImageUrl;
						}
						fromOuter				= false;
						fromInner				= true;
						synopsisFromInner		= true;
						populateMovieDescription(item,imgUrl);
						
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		});
	        
	        return rowView;
	    }
	 
	}
	
	/**
	 * Fetches the catalogue from the server with a GET on the session-scoped movies path. It
	 * caches and persists a successful response, and otherwise records "NO_MOVIES" and shows the
	 * error view.
	 */
	private class GetVodMovies extends AsyncTask<String, Void,JSONObject>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			try {
				String moviesurl="http://203.0.113.10:8080/appserver/rest/"+((HomeActivity)getActivity()).getSessionId()+"/vod/movies";
				
				URL movies_url 				= new URL(moviesurl);
	            HttpURLConnection urlConn 	= (HttpURLConnection)movies_url.openConnection();
	            urlConn.setRequestMethod("GET");
	            BufferedReader reader 		=  new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
				StringBuilder sb 			= new StringBuilder();
				String line 				= null;
				
				// Lines are joined with '\n' before parsing. Any network or JSON failure returns
				// null, which onPostExecute treats as no movies.
				while ((line = reader.readLine()) != null){
					sb.append(line + '\n');
				}
				reader.close();
				urlConn.disconnect();
				return new JSONObject(sb.toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(JSONObject vodMovies) {
			super.onPostExecute(vodMovies);
			
			if(vodMovies !=null){
				try {
					// A "200" status updates HomeActivity's movie list, its in-memory string and
					// storage before the rows are built, so tile clicks and later opens find the
					// data.
					if(vodMovies.getJSONObject("responseStatus").getString("statusCode").equals("200")){
						((HomeActivity) getActivity()).setMoviesList(vodMovies.getJSONArray("movie"));
						((HomeActivity)getActivity()).vodMovies	= vodMovies.toString();
						((HomeActivity)getActivity()).storeVodMovies(vodMovies.toString());
						processVodMovies(vodMovies);
					}else{
						((HomeActivity)getActivity()).storeVodMovies("NO_MOVIES");
						vodHomeLayout.setVisibility(View.GONE);
						vodLoadingLayout.setVisibility(View.GONE);
						movieErrorLayout.setVisibility(View.VISIBLE);
						movieError.setText("No movies available");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				((HomeActivity)getActivity()).storeVodMovies("NO_MOVIES");
				vodHomeLayout.setVisibility(View.GONE);
				vodLoadingLayout.setVisibility(View.GONE);
				movieErrorLayout.setVisibility(View.VISIBLE);
				movieError.setText("No movies available");
			}
			
			
			
		}
		
		
	}
	
	/**
	 * Cancels both loaders when the view goes away. A cancelled AsyncTask skips onPostExecute, so
	 * no rows are added to the discarded views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			// Cancelling a task that never ran is harmless. The catch covers any other failure.
			moviesAsyncTask.cancel(true);
			localMoviesAsyncTask.cancel(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
