/*
 * Finds a view's corners in pixels, measured from the ancestor just below the hierarchy's root
 * view. A static initialize call wraps an activity and a target view in an AM_View.
 * getTopLeftVertex subtracts that ancestor's window position from the view's own, and
 * getTopRightVertex adds the view's width; each returns a Vertex.
 */
package com.eltefen.codebhak.selector;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class AM_View extends View {
    private    View     mView      ;
    private    Activity            mActivity;
    private    Display mDisplayMetrics    ;


    public AM_View(Activity activity) {
        super(activity);
        mActivity             =activity;
        mDisplayMetrics       =activity.getWindowManager().getDefaultDisplay();
    }


    private Vertex getVertex(int pPositionX,int pPositionY){
        Vertex vertex=new Vertex();
        vertex.setPositionX(pPositionX);
        vertex.setPositionY(pPositionY);
        return vertex;
    }

    /**
     * Every initialize overload ends here; they differ only in the declared type of the view.
     */
    private static AM_View init(Activity pActivity, View pView){
        AM_View    amPosition = new AM_View(pActivity);

        amPosition.mView          = pView;
        return amPosition;
    }

    public static   AM_View    initialize(Activity pActivity, View pView            ){return init(pActivity,pView);}
    public static   AM_View    initialize(Activity pActivity, FrameLayout pView     ){return init(pActivity,pView);}
    public static   AM_View    initialize(Activity pActivity, LinearLayout pView    ){return init(pActivity,pView);}
    public static   AM_View    initialize(Activity pActivity, RelativeLayout pView  ){return init(pActivity,pView);}


    /**
     * Climbs parents until the parent equals the root view, returning the root's direct child; a
     * view without a parent is returned as is.
     */
    public View getRootView(View pView){
        if(pView.getParent() == null){
            return pView;
        }else {
            if(pView.getParent() == pView.getRootView()) return pView;
            else                                         return getRootView((View)pView.getParent());
        }
    }

    /**
     * Example: a view at (120, 300) in the window with its ancestor at (0, 75) gives (120, 225).
     */
    public Vertex getTopLeftVertex(View pView){
        int [] viewLocation=new int[2];
        pView.getLocationInWindow(viewLocation);
        int [] rootViewLocation=new int[2];
        getRootView(pView).getLocationInWindow(rootViewLocation);
        return getVertex(viewLocation[0]-rootViewLocation[0],viewLocation[1]-rootViewLocation[1]);
    }

    /**
     * Keeps the top-left row; with the example above and a width of 200 this gives (320, 225).
     */
    public Vertex getTopRightVertex(View pView){
        Vertex topLeftVertex =getTopLeftVertex(pView);
        int positionY        =topLeftVertex.getPositionY();
        int left             =topLeftVertex.getPositionX();
        int positionX        =left + pView.getWidth();
        return getVertex(positionX,positionY);
    }

    /**
     * Not static, so each Vertex is created through an AM_View instance, as getVertex does.
     */
    public class Vertex{
        private int positionX;
        private int positionY;

        public int getPositionX() {
            return positionX;
        }

        public void setPositionX(int positionX) {
            this.positionX = positionX;
        }

        public int getPositionY() {
            return positionY;
        }

        public void setPositionY(int positionY) {
            this.positionY = positionY;
        }
    }



}
