/*
 * Binds list rows for mixed news or article items and for topics, and routes their clicks. Each
 * holder stores itself as the tag of its views, so the two shared static listeners can get the
 * holder, its data and its activity back from the clicked view. A hybrid row greys its title and
 * opens a news or article screen built from a News object. Its topic button, like any topic row,
 * opens the topic screen. setData must run before a click, since the listeners read the data it
 * stores.
 */
package common;

import activity.ArticleActivity;
import activity.NewsActivity;
import activity.TopicActivity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bean.News;
import bean.TabHybridItem;
import bean.TabTopicItem;

import com.seldefen.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CommonHolder {
    /**
     * 主题按钮监听器
     */
    private static final View.OnClickListener listenerForTopic = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag was set to the holder in its constructor. This listener is attached to topic
            // rows and to the topic buttons of hybrid rows.
            BaseHolder holder = (BaseHolder) v.getTag();
            BaseActivity activity = holder.getActivity();
            String tid = "";
            boolean showArticle = false;

            // A holder of neither type leaves tid empty. showArticle stays false on both paths
            // shown.
            if (holder instanceof TopicHolder)
            {
                tid = holder.getTopicItem().getId();
                showArticle = false;
            }
            else if (holder instanceof HybridItemHolder)
            {
                tid = ((HybridItemHolder) holder).getHybridItem().getTid();
            }

            activity.startActivity(TopicActivity.getIntent(activity, tid, showArticle));
        }
    };

    /**
     * 混合条目外层监听器
     */
    private static final View.OnClickListener listenerForHybrid = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HybridItemHolder holder = (HybridItemHolder) v.getTag();
            // Greys the title at once, before the new screen appears.
            holder.clicked();
            TabHybridItem hybridItem = holder.getHybridItem();
            TabTopicItem topicItem = holder.getTopicItem();
            BaseActivity activity = holder.getActivity();
            News news = new News();
            news.setId(hybridItem.getId());
            news.setTid(hybridItem.getTid());
            news.setTitle(hybridItem.getTitle());
            // The summary comes from the topic item passed to setData if there is one, else from
            // the hybrid item's own topic, else it is left unset.
            if (topicItem != null)
            {
                news.setSummary(topicItem.getTitle());
            }
            else if (hybridItem.getTopic() != null)
            {
                news.setSummary(hybridItem.getTopic().getTitle());
            }
            if (hybridItem.getImgs() != null && !hybridItem.getImgs().isEmpty())
            {
                news.setImg(hybridItem.getImgs().get(0));
            }

            Intent it;
            // Any tb_name other than "news" opens as an article.
            if (hybridItem.getTb_name().equals("news"))
            {
                it = NewsActivity.getIntent(activity, news);
            }
            else
            {
                it = ArticleActivity.getIntent(activity, news);
            }
            activity.startActivity(it);
        }
    };

    /**
     * 基础View包装器
     */
    public abstract static class BaseHolder {
        /**
         * Subclass constructors set activity, and setData sets topicItem.
         */
        protected BaseActivity activity;
        protected TabTopicItem topicItem;

        public TabTopicItem getTopicItem() {
            return topicItem;
        }

        public BaseActivity getActivity() {
            return activity;
        }
    }

    /**
     * 混合条目View包装器
     */
    public static class HybridItemHolder extends BaseHolder {
        private ImageView imgOne;
        private ImageView imgTwo;
        private ImageView imgThree;
        private TextView tvMediaSrc;
        private TextView tvTitle;
        private View btShowTopic;

        private TabHybridItem hybridItem;

        public HybridItemHolder(View view, BaseActivity activity) {
            imgOne = (ImageView) view.findViewById(R.id.img_one);
            imgTwo = (ImageView) view.findViewById(R.id.img_two);
            imgThree = (ImageView) view.findViewById(R.id.img_three);
            tvMediaSrc = (TextView) view.findViewById(R.id.tv_news_src);
            tvTitle = (TextView) view.findViewById(R.id.tv_news_title);
            btShowTopic = view.findViewById(R.id.bt_show_topic);
            // The button carries the holder too, so listenerForTopic can read the hybrid item's
            // tid through it.
            btShowTopic.setTag(this);
            btShowTopic.setClickable(true);
            btShowTopic.setOnClickListener(listenerForTopic);

            this.activity = activity;
            view.setTag(this);
            view.setClickable(true);
            view.setOnClickListener(listenerForHybrid);
        }

        public void setData(TabHybridItem hybridItem) {
            setData(hybridItem, null);
        }

        public void setData(TabHybridItem hybridItem, TabTopicItem topicItem) {
            /** 当有此条消息的Topic后，所有此Topic的条目取消Topic显示 **/
            btShowTopic.setVisibility((hybridItem.ableWa() && topicItem == null) ? View.VISIBLE : View.GONE);

            // Stored here so the click listeners act on the item that is bound now.
            this.hybridItem = hybridItem;
            this.topicItem = topicItem;
            // Lists of one or two images load only the first. The second and third load only when
            // there are three or more; otherwise they keep what they showed before.
            if (hybridItem.getImgs() != null && !hybridItem.getImgs().isEmpty()) {
                ImageLoader.getInstance().displayImage(hybridItem.getImgs().get(0), imgOne);
                if (hybridItem.getImgs().size() > 2) {
                    ImageLoader.getInstance().displayImage(hybridItem.getImgs().get(1), imgTwo);
                    ImageLoader.getInstance().displayImage(hybridItem.getImgs().get(2), imgThree);
                }
            }

            tvTitle.setText(hybridItem.getTitle());

            // Media name, two spaces, then the relative time, such as 3小时前 for an item three hours
            // old.
            tvMediaSrc.setText(hybridItem.getMedia() + "  " + DateUtil.autoFormat(hybridItem.getTime()));

            // Read items get the minor font color and unread ones the main color. tb_name decides
            // whether the news or the article read list is checked.
            if (hybridItem.getTb_name().equals("news"))
            {
                tvTitle.setTextColor(UserConfig.isReadedNews(hybridItem.getId())
                        ? MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color)
                        : MyApp.getMyTheme().getThemeColor(R.attr.font_main_color));
            }
            else
            {
                tvTitle.setTextColor(UserConfig.isReadedArticle(hybridItem.getId())
                        ? MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color)
                        : MyApp.getMyTheme().getThemeColor(R.attr.font_main_color));
            }
        }

        public void clicked() {
            // Uses the same read color that setData chooses, without waiting for a rebind.
            tvTitle.setTextColor(MyApp.getMyTheme().getThemeColor(R.attr.font_minor_color));
        }

        public TabHybridItem getHybridItem() {
            return hybridItem;
        }
    }

    /**
     * 主题View包装器
     */
    public static class TopicHolder extends BaseHolder {
        /**
         * Any of these views may be missing from a given layout.
         */
        private ImageView ivTopicPic;
        private TextView tvTopicTitle;
        private TextView tvTopicSummary;
        private TextView tvCmtNum;
        private TextView tvStarNum;
        private TextView tvUpdateTime;

        /**
         * Unlike HybridItemHolder, only the root view gets a listener, and any of the lookups may
         * return null.
         */
        public TopicHolder(View view, BaseActivity activity) {
            ivTopicPic = (ImageView) view.findViewById(R.id.iv_topic_pic);
            tvTopicTitle = (TextView) view.findViewById(R.id.tv_topic_title);
            tvTopicSummary = (TextView) view.findViewById(R.id.tv_topic_summary);
            tvCmtNum = (TextView) view.findViewById(R.id.tv_cmt_num);
            tvStarNum = (TextView) view.findViewById(R.id.tv_star_num);
            tvUpdateTime = (TextView) view.findViewById(R.id.tv_update_time);

            this.activity = activity;
            view.setTag(this);
            view.setOnClickListener(listenerForTopic);
            view.setClickable(true);
        }

        public void setData(TabTopicItem topicItem) {
            this.topicItem = topicItem;
            if (ivTopicPic != null) {
                ImageLoader.getInstance().displayImage(topicItem.getImg(), ivTopicPic);
            }
            if (tvTopicTitle != null) {
                tvTopicTitle.setText(topicItem.getTitle());
            }
            if (tvTopicSummary != null) {
                tvTopicSummary.setText(topicItem.getSummary());
            }
            if (tvCmtNum != null) {
                tvCmtNum.setText(topicItem.getComments_num());
            }
            if (tvStarNum != null) {
                tvStarNum.setText(topicItem.getStar_num());
            }
            if (tvUpdateTime != null) {
                // The literal 更新于 goes before the relative time.
                tvUpdateTime.setText("更新于" + DateUtil.autoFormat(topicItem.getMtime()));
            }
        }
    }
}
