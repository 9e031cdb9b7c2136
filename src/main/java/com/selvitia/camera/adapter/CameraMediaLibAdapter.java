/*
 * Binds a list of MediaModel entries to item rows and header rows, filling in the
 * underscore-prefixed hooks of HGridAdapter2. An item row shows size, time, duration, a selection
 * check and a thumbnail loaded by Glide. A header row shows the entry's date, and a position's
 * header id comes from converting that date to a number. Clicks go to two IActionClickCallBack
 * listeners supplied by the caller, with an action code and the row position. Turning edit mode
 * off clears every selection.
 */
package com.selvitia.camera.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selvitia.camera.R;
import com.selvitia.camera.model.MediaModel;
import com.selvitia.camera.utils.ListUtils;
import com.selvitia.camera.utils.StrUtils;
import com.selvitia.camera.widget.HGridAdapter2;
import com.selvitia.camera.widget.IActionClickCallBack;

import java.util.List;

public  class CameraMediaLibAdapter extends HGridAdapter2 {

    private List<MediaModel> mDatas;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private boolean editEnable;
    private IActionClickCallBack mActionClickCallBack;
    private IActionClickCallBack mHeaderActionClickCallBack;
    private static final int ITEM_COLUMN = 3;
    /**
     * Only written by setSJ8Star; it is a boxed Boolean, so passing null stores null.
     */
    private Boolean isSJ8Star=false;

    public void setSJ8Star(Boolean star){
        isSJ8Star=star;
    }

    /**
     * The list reference is stored rather than copied, so later changes to datas appear after a
     * notify call.
     */
    public CameraMediaLibAdapter(Context context, List<MediaModel> datas) {
        this.mDatas = datas;
        mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);

    }

    @Override
    protected RecyclerView.ViewHolder _onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false so the RecyclerView can attach it. The
        // layout params taken from the parent are set back unchanged after 5 px of padding is
        // added on each side.
        View itemView = mLayoutInflater.inflate(R.layout.view_cameralib_item, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        itemView.setPadding(5, 5, 5, 5);
        itemView.setLayoutParams(layoutParams);
        // The holder keeps the callback it gets here, so setOnItemClickListener must be called
        // before rows are created for its listener to reach them.
        return new ItemViewHolder(itemView, mActionClickCallBack);// 用自定义的ViewHolder封装刚刚创建好的view
    }

    @Override
    protected void _onBindViewViewHolder(RecyclerView.ViewHolder holder, int position) {


        // An empty or null list, or a position past the end, returns early and leaves the recycled
        // row showing whatever it was last bound to.
        if (ListUtils.isEmpty(mDatas) || position >= mDatas.size()) {
            return;
        }

        MediaModel medioa = mDatas.get(position);

        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // The check's state is reset from the model on every bind, which undoes any toggle that
        // was made only on the view.
        viewHolder.iv_check.setSelected(medioa.isSelected());

        viewHolder.tv_size.setText(medioa.getSize());
        // Both click listeners read these tags back as an int, so the tags have to be set before
        // the row can be clicked.
        viewHolder.iv_check.setTag(position);
        viewHolder.item.setTag(position);
        viewHolder.tvTime.setText(medioa.getTime());
        viewHolder.tvDuration.setText(medioa.getDuration());
        String url = medioa.getThumbUrl();
        // ALL keeps both the source data and the decoded image in the disk cache. The video icon
        // shows until the thumbnail arrives, and fitCenter scales the thumbnail to fit iv_bg
        // without cropping.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)// 设置缓存, 直接使用ALL
                .placeholder(R.mipmap.icon_media_video)// 加载中的图片
                .dontAnimate()// 不要任何动画
                .fitCenter();
        Glide.with(mContext)
                .load(url)
               .apply(options)
                .into(viewHolder.iv_bg);


    }

    @Override
    protected RecyclerView.ViewHolder _onCreateHeaderViewHolder(ViewGroup parent, int viewType) {

        View header = mLayoutInflater.inflate(R.layout.media_gv_header, parent, false);
        // The same order rule applies as for items: the header callback is captured when the
        // holder is created.
        return new HeaderViewHolder(header,mHeaderActionClickCallBack);
    }

    @Override
    protected void _onBindViewHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header position indexes mDatas directly, so the header shows the date of the entry at
        // that same position.
        if (ListUtils.isEmpty(mDatas) || position >= mDatas.size()) {
            return;
        }

        HeaderViewHolder header = (HeaderViewHolder) holder;

        MediaModel medioa = mDatas.get(position);

        header.tv_title.setText(medioa.getDate());
    }

    @Override
    protected int _getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    protected long _getHeaderId(int position) {


        // position must be a valid index into mDatas, or get throws. Entries whose date strings
        // convert to the same value get the same header id.
        return StrUtils.stringToTime(mDatas.get(position).getDate()) ;
    }

    /**
     * 设置是否可编辑
     * @param editEnable true 可编辑，否则不可编辑
     */
    public void setEditEnable(boolean editEnable) {
        this.editEnable = editEnable;
        // Turning edit mode off deselects every model, while turning it on leaves selections as
        // they are. notifyDataSetChanged then rebinds all rows so the checks show the new state.
        if(!editEnable && mDatas != null){
            for(MediaModel model:mDatas){
                model.setSelected(false);

            }
        }
        notifyDataSetChanged();
    }

    public boolean isEditEnable(){
        return editEnable;
    }

    public void setOnItemClickListener(IActionClickCallBack callBack){
        mActionClickCallBack = callBack;
    }

    public void setOnHeaderItemClickListener(IActionClickCallBack callBack){
        mHeaderActionClickCallBack = callBack;
    }
    public static class ItemViewHolder  extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_bg)
        ImageView iv_bg;
        @BindView(R.id.iv_check)
        ImageView iv_check;
        @BindView(R.id.tv_size)
        TextView tv_size;
        @BindView(R.id.tv_time)
        TextView tvTime;
        @BindView(R.id.tv_duration)
        TextView tvDuration;

        private IActionClickCallBack mActionClickCallBack;
        public View item;
        public ItemViewHolder(View itemView, IActionClickCallBack actionClickCallBack) {
            super(itemView);

            mActionClickCallBack = actionClickCallBack;
            ButterKnife.bind(this, itemView);
            item=itemView;
            item.setClickable(true);
            // Toggles only the view's selected state and reports action 1 with the tagged
            // position. The MediaModel is not changed here, so the listener must update it if the
            // choice should survive the next bind.
            iv_check.setOnClickListener((view) -> {
                iv_check.setSelected(!iv_check.isSelected());
                if (mActionClickCallBack != null) {
                   mActionClickCallBack.onActionClick(1,(int)view.getTag(),"");
                }
            });

            // A tap anywhere else on the row reports action 0 with the same tagged position.
            item.setOnClickListener((view)->{
                if (mActionClickCallBack != null) {
                    mActionClickCallBack.onActionClick(0,(int)view.getTag(),"");
                }
            });
        }
    }

    public static class HeaderViewHolder  extends RecyclerView.ViewHolder {

        @BindView(R.id.header)
        public TextView tv_title;
        private IActionClickCallBack mActionClickCallBack;
        public HeaderViewHolder(View itemView, IActionClickCallBack actionClickCallBack) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setClickable(true);
            mActionClickCallBack=actionClickCallBack;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActionClickCallBack != null) {
                        // Headers also report action 1, but through their own callback and with
                        // the layout position instead of a tag.
                        mActionClickCallBack.onActionClick(1,getLayoutPosition(),"");
                    }
                }
            });//点击该头部时触发
        }
    }
}
