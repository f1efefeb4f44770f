/*
 * Turns taps and long presses on RecyclerView children into ItemClickListener callbacks by passing
 * intercepted touch events to a GestureDetector. A completed single tap is reported from
 * onInterceptTouchEvent and the event is consumed. A long press is reported from the detector's
 * own callback with the child's adapter position, which can be NO_POSITION.
 */
package chat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener{
    GestureDetector gestureDetector;
    private ItemClickListener listener;
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener){
        this.listener = listener;
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes onInterceptTouchEvent report a click and
                // consume the event.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(),e.getY());
                if(child != null && RecyclerTouchListener.this.listener != null){
                    RecyclerTouchListener.this.listener.onItemLongClick(child,recyclerView.getChildAdapterPosition(child));
                }
            }

        });
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(),e.getY());
        // The detector only sees events that land on a child while a listener is set, so gestures
        // starting on empty space are never tracked.
        if(child != null && listener != null  && gestureDetector.onTouchEvent(e)){
            listener.onItemClick(child,rv.getChildAdapterPosition(child));
            return true;
        }
        return  false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }



    public interface ItemClickListener{
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }
}
