/*
 * Shows a full-screen dialog where the user crops a bitmap with CropImageView, picks a ratio from
 * a RatioAdapter list, rotates by 90 degrees, then saves or closes. show() sets the bitmap and
 * listener before the dialog builds its view; without a bitmap the dialog dismisses itself. Saving
 * crops on a single-use worker thread, then on the main thread hides the progress, passes the
 * cropped bitmap and integer crop rectangle to OnCropListener, and dismisses. While cropping, the
 * activity window is made untouchable, and the flag is cleared again on delivery or on dismissal.
 */
package crop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.isseiaoki.simplecropview.CropImageView;
import com.dravidex.collagemaker.R;

import ratiomodel.AspectRatio;

import ratiolist.RatioAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CropDialog extends DialogFragment implements RatioAdapter.RatioListener{
	private Bitmap bitmap;
	private ProgressBar progressBar;
	/**
	 * Set on the first save and never cleared, since the dialog dismisses after delivering one
	 * crop.
	 */
	private boolean cropping;
	public CropImageView cropView;
	public OnCropListener listener;

	/**
	 * The RectF edges are truncated to int, so a left edge of 12.7 becomes 12; the listener must
	 * already be set, as show() does.
	 */
	private void deliverCrop(Bitmap bitmap){
		showProgress(false);
		RectF actualCropRect=cropView.getActualCropRect();
		listener.onCropApplied(bitmap,new Rect((int)actualCropRect.left,(int)actualCropRect.top,(int)actualCropRect.right,(int)actualCropRect.bottom));
		dismiss();
	}

	// Crops on the calling thread and hands the result to the main thread.
	private void cropInBackground(){
		// The handler is bound to the main looper, so deliverCrop touches views and the listener
		// on the UI thread.
		Handler handler=new Handler(Looper.getMainLooper());
		Bitmap croppedBitmap=cropView.getCroppedBitmap();
		handler.post(() -> deliverCrop(croppedBitmap));
	}

	private void startCrop(){
		// A second tap on save while a crop is running does nothing.
		if(cropping){
			return;
		}
		cropping=true;
		showProgress(true);
		// Each crop creates a new single-thread executor, which is shut down once its task is
		// submitted.
		ExecutorService executor=Executors.newSingleThreadExecutor();
		executor.execute(this::cropInBackground);
		executor.shutdown();
	}

	/**
	 * The bitmap and listener are set before show(), so onCreateView finds them; the fragment tag
	 * is CropDialog.
	 */
	public static CropDialog show(AppCompatActivity context,OnCropListener listener,Bitmap bitmap){
		CropDialog dialog=new CropDialog();
		dialog.setBitmap(bitmap);
		dialog.setListener(listener);
		dialog.show(context.getSupportFragmentManager(),"CropDialog");
		return dialog;
	}


	@Override
	public void onStart(){
		super.onStart();

		Dialog dialog=getDialog();

		if(dialog!=null){
			// Done in onStart, once the dialog window exists, so the window fills the screen over
			// a black background.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		}
	}

	@Override
	public void onRatioSelected(AspectRatio aspectRatio){
		// A 10:10 ratio switches to free cropping.
		if(aspectRatio.getRatioX()==10&&aspectRatio.getRatioY()==10){
			cropView.setCropMode(CropImageView.CropMode.FREE);
		}
		else{
			// Any other ratio fixes the frame to x:y; for example, 16 and 9 give a 16:9 frame.
			cropView.setCustomRatio(aspectRatio.getRatioX(),aspectRatio.getRatioY());
			
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
    }

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			if (getDialog() != null) {
				// Sets the window's enter and exit animation style.
				getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationForTools;
			}
			
			// cropView is looked up again here and given the bitmap, after onCreateView has
			// already set its crop mode.
			cropView = (CropImageView) view.findViewById(R.id.crop_view);
			cropView.setImageBitmap(bitmap);
		}
		
		// Skips the superclass behaviour.
		@Override
		public void onSaveInstanceState(Bundle bundle) { 
		}
		
		/**
		 * Clears the untouchable flag, so closing during a crop does not leave the activity
		 * blocking touches.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) { 
				super.onDismiss(dialog);
				if(getActivity()!=null){
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				}
				
		}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap=bitmap;
	}

	public void showProgress(boolean show){
		// Does nothing once the dialog or activity is gone, for example when the crop arrives
		// after detachment.
		if(getDialog()==null||getActivity()==null){
			return;
		}

		if(show){
			// While cropping, the activity window ignores touches; startCrop ignores a second
			// save until the crop is delivered.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progressBar.setVisibility(View.VISIBLE);
		}
		else{
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	


	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Without a bitmap or a dialog there is nothing to crop, so it dismisses and returns no
		// view.
		if(bitmap==null||getDialog()==null){
			dismiss();
			return null;
		}
		
		// The title feature must be requested before the dialog's content is set, so it is done
		// here, before inflation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View view=inflater.inflate(R.layout.crop_layout,container,false);
		RatioAdapter ratioAdapter=new RatioAdapter();
		ratioAdapter.setRatioListener(this);
		RecyclerView ratioList=view.findViewById(R.id.fixed_ratio_list);
		ratioList.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
		ratioList.setAdapter(ratioAdapter);
		cropView=view.findViewById(R.id.crop_view);
		
		// Starts in free mode, the same mode the 10:10 ratio selects.
		cropView.setCropMode(CropImageView.CropMode.FREE);
		view.findViewById(R.id.rotate).setOnClickListener(view2 -> rotate(view2));
		view.findViewById(R.id.imgSave).setOnClickListener(view2 -> save(view2));
		progressBar=view.findViewById(R.id.loadingView);
// Hidden until a save starts.
progressBar.setVisibility(View.GONE);
		view.findViewById(R.id.imgClose).setOnClickListener(view2 -> close(view2));
		return view;
	}
	
	private void rotate(View view)
	{
		// Each tap rotates the image a further 90 degrees.
		cropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
	}
	
	private void save(View view)
	{
		startCrop();
	}
	
	private void close(View view)
	{
		dismiss();
	}



	public void setListener(OnCropListener listener){
		this.listener=listener;
	}

	public interface OnCropListener{

        /**
         * Receives the cropped bitmap and its crop rectangle with integer edges.
         */
        void onCropApplied(Bitmap bitmap, Rect rect);
	}
}
