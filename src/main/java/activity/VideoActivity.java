package activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import bean.TopicVideoItem;

import common.UserConfig;

import util.LogicUtil;

/**
 * Plays a video through the WebviewActivity page by filling in its title and url.
 */
public class VideoActivity extends WebviewActivity {

	public static final String VIDEO = "video";

	private TopicVideoItem video;

	public static Intent getIntent(TopicVideoItem video, Context context) {
		Intent it = new Intent(context, VideoActivity.class);
		it.putExtra(VIDEO, video);
		return it;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// title and url are set before super.onCreate, which reads them; the video is marked as
		// read on open.
		video = (TopicVideoItem) getIntent().getSerializableExtra(VIDEO);
		
		title = video.getTitle();
		url = LogicUtil.getVideoUrl(video.getId(), true);
		UserConfig.setReadedVideo(video.getId());
		super.onCreate(savedInstanceState);
	}

}
