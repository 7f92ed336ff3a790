/*
 * Shows two fragment pages in a ViewPager, with two tab labels above it that switch pages when
 * tapped and are recolored whenever a page is selected. On creation it also posts the current
 * user's id and the tab type to the fans service, once. The shared callback then reads two
 * relation counts from the first returned row and appends them to the tab labels. The type field
 * is the only state the clicks and the request share.
 */
package com.software.taobei.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.Fragment.MyTalkAFragment;
import com.software.taobei.Fragment.MyTalkBFragment;
import com.software.taobei.R;
import com.software.taobei.adapter.ViewPagerAdapter;
import com.software.taobei.util.getdata.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 类描述：查看关注的用户界面
 *
 */
public class MyTalkUActivity extends AymActivity
{
	/**
	 * Page index 0 is MyTalkAFragment and index 1 is MyTalkBFragment; talkUClick and
	 * onPageSelected both rely on that order.
	 */
	@ViewInject(id = R.id.mytalk_type_viewpager)
	private ViewPager vpMain;

	private ViewPagerAdapter adapter;
	/**
	 * The order in which fragments are added here fixes the page indices used by the tab clicks
	 * and the page listener.
	 */
	private List<Fragment> FragmentList;

	/**
	 * Both labels route to talkUClick, and the request callback rewrites their text with counts.
	 */
	@ViewInject(click = "talkUClick", id = R.id.mytalk_tv_classA)
	private TextView mytalk_tv_classA;
	@ViewInject(click = "talkUClick", id = R.id.mytalk_tv_classB)
	private TextView mytalk_tv_classB;
	@ViewInject(id = R.id.mytalk_ll)
	private LinearLayout mytalk_ll;

	// 默认请求标识
	private static final int WHAT_DEFAULT = 1;

	// 当前选中的标签
	private TextView tv_current;

	/**
	 * Set to 1 for tab A and 2 for tab B in talkUClick, and sent as the type parameter by
	 * getData_fansList.
	 */
	private int type = 1;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_my_talk_u );
		initActivityTitle( getResources().getString( R.string.title_activity_my_talk_u ), true );

		// The pages and the listener are wired before the request goes out; the counts arrive
		// later in callBackResult and only change the label text.
		setAdapter2ViewPager();
		vpMain.setOnPageChangeListener( onPageChangeListener );

		getData_fansList( true );
	}

	/**
	 * 设置ViewPager填充的Fragment
	 */
	@SuppressWarnings( "deprecation" )
	private void setAdapter2ViewPager()
	{
		FragmentList = new ArrayList<Fragment>();

		FragmentList.add( new MyTalkAFragment() );
		FragmentList.add( new MyTalkBFragment() );

		adapter = new ViewPagerAdapter( getSupportFragmentManager(), FragmentList );
		vpMain.setAdapter( adapter );
		// With only two pages, a limit of one keeps both fragments alive while the user swipes
		// between them.
		vpMain.setOffscreenPageLimit( 1 );
	}

	@SuppressWarnings( "deprecation" )
	public void talkUClick( View v )
	{
		// tv_current starts null, so the first tap on either label always records it and sets
		// type; tapping the label already current only re-selects its page.
		switch ( v.getId() )
		{
			case R.id.mytalk_tv_classA:
				if ( !v.equals( tv_current ) )
				{
					tv_current = mytalk_tv_classA;
					type = 1;
				}
				vpMain.setCurrentItem( 0 );

				break;
			case R.id.mytalk_tv_classB:
				if ( !v.equals( tv_current ) )
				{
					tv_current = mytalk_tv_classB;
					type = 2;
				}
				vpMain.setCurrentItem( 1 );

				break;
			default:
				break;
		}
	}

	/*
	 * 设置PageChanger 设置Viewpager页面滑动监听事件
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageScrollStateChanged( int arg0 )
		{
		}

		@Override
		public void onPageScrolled( int arg0, float arg1, int arg2 )
		{
		}

		@SuppressWarnings( "deprecation" )
		@Override
		public void onPageSelected( int position )
		{
			// Both labels are first reset to gray and black, so only the selected page's label
			// ends up red and in the main color.
			mytalk_tv_classA.setBackgroundResource( R.drawable.layer_list_comment_bg_gray );
			mytalk_tv_classA.setTextColor( getResources().getColor( R.color.TextColorBlack ) );

			mytalk_tv_classB.setBackgroundResource( R.drawable.layer_list_comment_bg_gray );
			mytalk_tv_classB.setTextColor( getResources().getColor( R.color.TextColorBlack ) );

			switch ( position )
			{
				case 0:
					// 我关注的用户
					mytalk_tv_classA.setTextColor( getResources().getColor( R.color.AppMainColor ) );

					mytalk_tv_classA.setBackgroundResource( R.drawable.layer_list_comment_bg_red );
					break;
				case 1:
					// 关注我的用户
					mytalk_tv_classB.setTextColor( getResources().getColor( R.color.AppMainColor ) );

					mytalk_tv_classB.setBackgroundResource( R.drawable.layer_list_comment_bg_red );
					break;
				default:
					break;
			}
		}
	};

	// UI回调
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult()
	{
		@Override
		public void resultReturn( int flag, Object tag, SingletEntity entity )
		{
			// Dismissed on every result, pairing with the show in getData_fansList, whether the
			// call succeeded or not.
			loadingToast.dismiss();
			// 服务器返回数据
			if ( flag == 1 )
			{
				// The tag is the last argument of doPostMap, which getData_fansList always passes
				// as 1, so it matches WHAT_DEFAULT.
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();
				if ( "0".equals( code ) && what == WHAT_DEFAULT )
				{
					if ( code.equals( "0" ) )
					{
						// Only the first row is read; for example, a relationOneCount of "5" turns
						// label A into its title followed by "（5）". A null or empty list leaves
						// both labels unchanged.
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper
								.getList_JsonMap( entity.getInfo() );
						if ( list_jsonMap != null && list_jsonMap.size() > 0 )
						{
							// 关注X用户
							mytalk_tv_classA.setText( getResources().getString( R.string.my_talk_u_classA ) + "（"
									+ list_jsonMap.get( 0 ).getStringNoNull( "relationOneCount" ) + "）" );
							// X 关注我的用户
							mytalk_tv_classB.setText( getResources().getString( R.string.my_talk_u_classB ) + "（"
									+ list_jsonMap.get( 0 ).getStringNoNull( "relationTwoCount" ) + "）" );
						}
					}

				}

			}
			else if ( flag == -1 )
			{
				// Flag -1 means the request itself failed, so a generic network error is shown
				// instead of a server message.
				toast.showToast( getString( R.string.neterror ) );
			}
		}
	};

	/**
	 * Sends page 1 with size 10 as strings, plus the integer type; the answer is handled by
	 * callBackResult under tag WHAT_DEFAULT.
	 */
	private void getData_fansList( boolean chearAllData )
	{
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put( "userId", LoginUtil.getUserId( this ) );

		params.put( "pageIndex", "1" );
		params.put( "pageSize", "10" );
		params.put( "type", type );
		// 发送请求流程
		GetDataUtil getDataUtil = new GetDataUtil( callBackResult );

		// 发起POST
		getDataUtil.doPostMap( "/VendorWebService.asmx/GetMyFans", "data", params, WHAT_DEFAULT );
	}

}
