/*
 * Binds a list of background names to thumbnail tiles in a RecyclerView and reports the chosen
 * background through BackgroundListener. Position 0 is a none tile that reports a fixed marker
 * string, and every other position maps to a file path under filesDirPath. Thumbnails and full
 * images are read from disk when present; otherwise they are downloaded with Glide from
 * photoBaseUrl, saved with ImageFileUtils, and then shown or reported. selectedPosition marks the
 * highlighted tile, and each change to it redraws the whole list.
 */
package app.background;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.assets.AppConfig;
import app.assets.ImageFileUtils;
import app.assets.ImageUtils;

import com.dravidex.collagemaker.R;

import java.io.File;
import java.util.List;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundAdapter extends RecyclerView.Adapter{
	public Activity activity;
	public List items;
	public BackgroundListener listener;
	/**
	 * Index of the highlighted tile; it starts at 0, the none entry.
	 */
	public int selectedPosition=0;
	/**
	 * defaultSize comes from AppConfig.maxUndoSteps and, times three, pads the none icon;
	 * paddingPx is 5 dp in pixels, used for every other tile.
	 */
	int defaultSize,paddingPx;

	public BackgroundAdapter(Activity activity,List list,BackgroundListener listener){
		this.activity=activity;
		this.items=list;
		this.listener=listener;
		defaultSize=AppConfig.maxUndoSteps;
		paddingPx=ImageUtils.dpToPx(activity,5);
	}

	public interface BackgroundListener{

		/**
		 * Receives an absolute file path, or SET_TO_BEGINNING for the none entry.
		 */
		void onBackgroundSelected(String processedPath);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.replace_bg_item,parent,false));
	}

	public int getSelectedPosition(){
		return selectedPosition;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,int pos){
		bindViewHolder((ViewHolder)holder,pos);
	}

	@Override
	public int getItemCount(){
		return items.size();
	}

	/**
	 * Resets the spinner, layout params, padding and visibility first, because a recycled holder
	 * may still carry another position's state.
	 */
	public void bindViewHolder(ViewHolder holder,int position){
		holder.loadingView.setVisibility(View.GONE);
		holder.wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		holder.backgroundImage.setPadding(paddingPx,paddingPx,paddingPx,paddingPx);
		holder.wrapper.setVisibility(View.VISIBLE);

		if(position==selectedPosition){
			holder.backgroundImage.setBackgroundResource(R.drawable.replace_bg_background_selected);
		}
		else{
			holder.backgroundImage.setBackgroundResource(R.drawable.replace_bg_background);
		}

		// The first item is the "none" entry.
		if(position==0){
			holder.backgroundImage.setImageResource(R.drawable.none);
			// For example, if defaultSize were 10, the none icon would get 30 px on each side
			// instead of the 5 dp set above.
			holder.backgroundImage.setPadding(defaultSize * 3,defaultSize * 3,defaultSize * 3,defaultSize * 3);
			holder.backgroundImage.requestLayout();
		}
		else{
			// The thumbnail path is the thumbs folder plus the item name, resolved under
			// filesDirPath for the disk check.
			String url=AppConfig.skyThumbsFolder+(String)items.get(position);
			File file=new File(AppConfig.filesDirPath+File.separator+url);

			if(file.exists()){
				com.bumptech.glide.Glide.with(activity).load(file.getAbsoluteFile()).into(holder.backgroundImage);
			}
			else{
				// While the download runs, a black placeholder and the spinner stand in for the
				// thumbnail.
				com.bumptech.glide.Glide.with(activity).load(R.drawable.blackbg).into(holder.backgroundImage);
				holder.loadingView.setVisibility(View.VISIBLE);
				// The remote URL needs forward slashes, so platform separators in the relative
				// path are replaced.
				com.bumptech.glide.Glide.with(activity).load(AppConfig.photoBaseUrl+url.replace(File.separator,"/")).into(new CustomTarget<Drawable>(){
					private void setLoadedBitmap(ViewHolder holder,Bitmap bitmap){
						holder.loadingView.setVisibility(View.GONE);
						holder.backgroundImage.setImageBitmap(bitmap);
					}

					@Override
					public void onResourceReady(Drawable image,Transition<? super Drawable> transition){
						Bitmap bitmap=((BitmapDrawable)image).getBitmap();
						// Saved under the same relative path that the existence check above uses.
						ImageFileUtils.saveBitmapToAppDir(url,bitmap);
						// The holder may have been recycled for another position by the time this
						// runs, so the image is only shown if it still holds this position.
						activity.runOnUiThread(() -> {
							if(holder.getAdapterPosition()==position){
								setLoadedBitmap(holder,bitmap);
							}
						});
					}

					@Override
					public void onLoadFailed(Drawable placeholder){
						super.onLoadFailed(placeholder);
						// Hides the spinner only if the holder still shows this position.
						if(holder.getAdapterPosition()==position){
							holder.loadingView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadCleared(Drawable placeholder){
					}
				});
			}
		}
	}

	

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public ImageView backgroundImage;
		public ProgressBar loadingView;
		public RelativeLayout wrapper;

		public ViewHolder(View itemView){
			super(itemView);
			backgroundImage=itemView.findViewById(R.id.backgroundImage);
			loadingView=itemView.findViewById(R.id.imageLoading);
			wrapper=itemView.findViewById(R.id.backgroundImageWrapper);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view){
			// Ignores clicks on a holder with no adapter position (-1) or one past the end of the
			// list.
			if(getAdapterPosition()==-1||getAdapterPosition()>=BackgroundAdapter.this.getItemCount()){
				return;
			}

			// The none entry reports the marker and becomes selected at once, with no file lookup.
			if(getAdapterPosition()==0){
				listener.onBackgroundSelected("SET_TO_BEGINNING");
				selectedPosition=getAdapterPosition();
				BackgroundAdapter.this.notifyDataSetChanged();
			}
			else{
				String filePath=(String)items.get(getAdapterPosition());

				// The full image comes from skyFolder, not the thumbnail folder used in binding.
				String url=AppConfig.skyFolder+filePath;
				File file=new File(AppConfig.filesDirPath+File.separator+url);

				if(file.exists()){
					listener.onBackgroundSelected(file.getAbsolutePath());
					selectedPosition=getAdapterPosition();
					BackgroundAdapter.this.notifyDataSetChanged();
				}
				else{
					// The position is captured now because the holder may be rebound before the
					// download finishes.
					final int clickedPosition=getAdapterPosition();
					loadingView.setVisibility(View.VISIBLE);
					com.bumptech.glide.Glide.with(activity).load(AppConfig.photoBaseUrl+url.replace(File.separator,"/")).into(new CustomTarget<Drawable>(){
						@Override
						public void onResourceReady(Drawable image,Transition<? super Drawable> transition){
							Bitmap bitmap=((BitmapDrawable)image).getBitmap();
							// If saving or the listener throws, the stack trace is printed and the
							// selection stays unchanged, but the spinner is still hidden and the
							// list redrawn.
							try{
								File file=ImageFileUtils.saveBitmapToAppDir(url,bitmap);
								listener.onBackgroundSelected(file.getAbsolutePath());
								outerAdapter().selectedPosition=clickedPosition;
							}catch(Exception e){
								e.printStackTrace();
							}

							loadingView.setVisibility(View.GONE);
							BackgroundAdapter.this.notifyDataSetChanged();
						}

						@Override
						public void onLoadFailed(Drawable placeholder){
							super.onLoadFailed(placeholder);
							loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onLoadCleared(Drawable placeholder){
						}
					});
				}
			}
		}

		/**
		 * Gives the anonymous Glide target a handle on the enclosing adapter, so it can update
		 * selectedPosition.
		 */
		final BackgroundAdapter outerAdapter(){
			return BackgroundAdapter.this;
		}

	}
}
