/*
 * Loads the logged-in user's profile by user name and fills an editable form with it: nickname,
 * sex, phone, real name, email, birthday and ID card. Sex is picked through three rows that act
 * like radio buttons. The birthday is picked in a popup with year, month and day wheels, and the
 * day wheel's length follows the chosen year and month. Submitting checks the email, birthday and
 * ID card, then posts the form to the update service. One callback serves both requests, telling
 * them apart by tag, and a successful update closes the screen.
 */
package com.software.taobei.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.software.taobei.AymActivity;
import com.software.taobei.R;
import com.software.taobei.util.IDCardValidate;
import com.software.taobei.util.StringUtil;
import com.software.taobei.util.getdata.LoginUtil;
import com.software.taobei.view.wheelview.WheelView;
import com.software.taobei.view.wheelview.adapter.NumericWheelAdapter;
import com.software.taobei.view.wheelview.listener.OnWheelScrollListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

/**
 * 类名：我的个人信息界面 类描述：
 *
 */
public class MyUserInfoActivity extends AymActivity
{
	// --------用户基本信息---------------------------
	@ViewInject( id = R.id.userinfo_et_name )
	private EditText userinfo_et_name;// 用户昵称
	/**
	 * The three sex images act as radio indicators: flustUserInfo and SelectSex give the chosen
	 * one the selected drawable and the other two the unselected one.
	 */
	@ViewInject( id = R.id.myuserinfo_iv_sex_male )
	private ImageView ivSexMale; // 性别选择 男
	@ViewInject( id = R.id.myuserinfo_iv_sex_female )
	private ImageView ivSexFeMale; // 性别选择 女
	@ViewInject( id = R.id.myuserinfo_iv_sex_private )
	private ImageView ivSexPrivate; // 性别选择 保密

	@ViewInject( id = R.id.myuserinfo_tv_account_value )
	private TextView tvAccount; // 账号
	@ViewInject( id = R.id.myuserinfo_tv_phone_value )
	private TextView tvPhone; // 手机号码显示
	@ViewInject( id = R.id.myuserinfo_et_name )
	private EditText etName; // 真实姓名
	@ViewInject( id = R.id.myuserinfo_et_email )
	private EditText etEmail; // 邮箱
	/**
	 * Shows the loaded birthday and receives the date picked in the popup; GoSubmit sends this
	 * text as the birthday.
	 */
	@ViewInject( click = "GoSelectBirth", id = R.id.myuserinfo_tv_birth_value )
	private TextView tvBirth; // 出生日期选择
	@ViewInject( click = "ReBinding", id = R.id.myuserinfo_btn_rebinding )
	private TextView btnReBinding; // 手机号码更换
	@ViewInject( id = R.id.myuserinfo_et_idcard )
	private EditText etIdCard; // 身份证号
	@ViewInject( click = "GoSubmit", id = R.id.myuserinfo_et_btn_submit )
	private Button btnSubmit;

	// 选择界面
	@ViewInject( click = "SelectSex", id = R.id.myuserinfo_ll_sex_male )
	private LinearLayout llSexMale; // 选择性别 男
	@ViewInject( click = "SelectSex", id = R.id.myuserinfo_ll_sex_female )
	private LinearLayout llSexFeMale; // 选择性别 女
	@ViewInject( click = "SelectSex", id = R.id.myuserinfo_ll_sex_private )
	private LinearLayout llSexPrivate; // 选择性别 保密

	// 出生日期选择
	private WheelView year;
	/**
	 * The wheels and the popup buttons stay null until GoSelectBirth inflates the popup;
	 * scrollListener and selectBirthBtnClickListener read them after that.
	 */
	private WheelView month;
	private WheelView day;

	private TextView tvCancalSelectBirth; // 取消选择
	private TextView tvSureSelectBirth; // 确定选择

	/**
	 * A new popup is built on every call to GoSelectBirth.
	 */
	private PopupWindow mPopupWindow;

	// 请求标识
	private final int what_getUserInfo = 1;
	/**
	 * These tags go to doPostMap and come back in callBackResult, which uses them to tell the load
	 * from the update.
	 */
	private final int what_updateUserInfo = 2;

	/**
	 * Sent as the sex parameter on submit: 1 for male, 0 for female, 2 for private. The loaded
	 * profile sets it, and SelectSex changes it.
	 */
	private int sex = 2; // 默认为保密,1为男，0为女
	/**
	 * These only preset the wheels in GoSelectBirth and are not changed in this class, so the
	 * picker opens at 2016-01-01. mMonth is zero-based like Calendar, hence the +1 there.
	 */
	private int mYear = 2016;
	private int mMonth = Calendar.JANUARY;
	private int mDay = 1;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_myuserinfo );

		initActivityTitle( R.string.u_i_u_text_title, true );
		// The form is filled asynchronously once the profile arrives in callBackResult.
		getData_userInfo();
	}

	private void flustUserInfo( JsonMap<String, Object> info )
	{
		// A blank nickname from the server leaves whatever text the field already holds.
		if ( !TextUtils.isEmpty( info.getStringNoNull( "NickName" ) ) )
		{
			userinfo_et_name.setText( info.getStringNoNull( "NickName" ) );
		}
		// A missing sex defaults to 2. A value outside 0 to 2 matches no case, so no indicator
		// changes, but that value is still kept and later submitted.
		sex = info.getInt( "sex", 2 );
		// 性别选择
		switch ( sex )
		{
			case 0:
				ivSexFeMale.setBackgroundResource( R.drawable.newshoppingselect );
				ivSexMale.setBackgroundResource( R.drawable.select_no );
				ivSexPrivate.setBackgroundResource( R.drawable.select_no );
				break;
			case 1:
				ivSexMale.setBackgroundResource( R.drawable.newshoppingselect );
				ivSexFeMale.setBackgroundResource( R.drawable.select_no );
				ivSexPrivate.setBackgroundResource( R.drawable.select_no );
				break;
			case 2:
			{
				ivSexPrivate.setBackgroundResource( R.drawable.newshoppingselect );
				ivSexFeMale.setBackgroundResource( R.drawable.select_no );
				ivSexMale.setBackgroundResource( R.drawable.select_no );
			}
				break;
			default:
				break;
		}
		// Keeps the text before the first space and turns slashes into dashes; for example,
		// "1990/5/3 0:00:00" becomes "1990-5-3".
		String birthday = info.getStringNoNull( "birthday" ).split( " " )[ 0 ].replace( "/", "-" );
		tvPhone.setText( info.getStringNoNull( "phone" ) );
		etName.setText( info.getStringNoNull( "realName" ) );
		etEmail.setText( info.getStringNoNull( "email" ) );
		tvBirth.setText( birthday );
		etIdCard.setText( info.getStringNoNull( "identityCardNo" ) );
	}

	// 用户基本信息界面
	// UI回调
	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult()
	{
		@Override
		public void resultReturn( int flag, Object tag, SingletEntity entity )
		{
			loadingToast.dismiss();
			// 服务器返回数据
			if ( flag == 1 )
			{
				Integer what = (Integer) tag;
				String code = entity.getCode();
				String msg = entity.getMsg();

				// 错误提示
				if ( !"0".equals( code ) )
				{
					toast.showToast( msg );
				}
				// 获取用户基本信息
				else if ( what == what_getUserInfo )
				{
					if ( code.equals( "0" ) )
					{
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap( entity.getInfo() );
						if ( list_jsonMap.size() > 0 )
						{
							// Only the first returned row is used to fill the form.
							JsonMap<String, Object> info = list_jsonMap.get( 0 );
							flustUserInfo( info );
						}

					}
					else
					{
						toast.showToast( msg );
					}

				}
				else if ( what == what_updateUserInfo )
				{
					// A successful update shows the server message and closes the screen.
					toast.showToast( msg );
					finish();
				}

			}
			else if ( flag == -1 )
			{
				toast.showToast( getString( R.string.neterror ) );
			}
		}
	};

	/**
	 * 性别选择
	 * 
	 * @param v
	 */
	public void SelectSex( View v )
	{
		// Maps the tapped row to the sex code the server uses (male 1, female 0, private 2) and
		// redraws the three indicators to match.
		switch ( v.getId() )
		{
			case R.id.myuserinfo_ll_sex_male:
				sex = 1;
				ivSexMale.setBackgroundResource( R.drawable.newshoppingselect );
				ivSexFeMale.setBackgroundResource( R.drawable.select_no );
				ivSexPrivate.setBackgroundResource( R.drawable.select_no );
				break;
			case R.id.myuserinfo_ll_sex_female:
				sex = 0;
				ivSexFeMale.setBackgroundResource( R.drawable.newshoppingselect );
				ivSexMale.setBackgroundResource( R.drawable.select_no );
				ivSexPrivate.setBackgroundResource( R.drawable.select_no );
				break;
			case R.id.myuserinfo_ll_sex_private:
				sex = 2;
				ivSexPrivate.setBackgroundResource( R.drawable.newshoppingselect );
				ivSexFeMale.setBackgroundResource( R.drawable.select_no );
				ivSexMale.setBackgroundResource( R.drawable.select_no );
				break;
			default:
				break;
		}
	}

	/**
	 * The phone is only shown in tvPhone and is submitted as displayed; changing it goes through
	 * ChangePhoneActivity.
	 */
	public void ReBinding( View v )
	{
		Intent intent = new Intent( this, ChangePhoneActivity.class );

		startActivity( intent );
	}

	/**
	 * 年份滚轮滚动监听器
	 */
	private OnWheelScrollListener scrollListener = new OnWheelScrollListener()
	{
		@Override
		public void onScrollingStarted( WheelView wheel )
		{
		}

		@Override
		public void onScrollingFinished( WheelView wheel )
		{
			// The year and month wheels share this listener; the offset of 1950 matches the year
			// adapter's minimum. For example, year index 50 and month index 1 give February 2000,
			// so the day wheel is rebuilt with 29 days.
			int n_year = year.getCurrentItem() + 1950;// 年
			int n_month = month.getCurrentItem() + 1;// 月
			initDay( n_year, n_month );
		}
	};

	/**
	 * 根据当前的 年、月，刷新日期
	 * 
	 * @param year
	 * @param month
	 */
	private void initDay( int year, int month )
	{
		// Days run from 1 to the month's length and are shown as two digits.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter( this, 1, getDay( year, month ), "%02d" );
		numericWheelAdapter.setLabel( "日" );
		day.setViewAdapter( numericWheelAdapter );
	}

	private int getDay( int year, int month )
	{
		int day = 30;
		boolean isLeapYear = false;
		// Any year divisible by 4 counts as a leap year: February 2016 gives 29 days, February
		// 2015 gives 28, and April gives 30.
		switch ( year % 4 )
		{
			case 0:
				isLeapYear = true;
				break;
			default:
				isLeapYear = false;
				break;
		}
		switch ( month )
		{
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				day = 31;
				break;
			case 2:
				day = isLeapYear ? 29 : 28;
				break;
			default:
				day = 30;
				break;
		}
		return day;
	}

	private View.OnClickListener selectBirthBtnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick( View v )
		{

			// The cancel and confirm buttons share this listener and are told apart by comparing
			// the view with the stored button fields.
			if ( v.equals( tvCancalSelectBirth ) )
				mPopupWindow.dismiss();
			else if ( v.equals( tvSureSelectBirth ) )
			{
				// Wheel indices are zero-based, so each one is offset and the month and day are
				// zero-padded; indices 40, 2 and 8 give "1990-03-09".
				String date = new StringBuilder()
						// 月份的下标从0开始
						.append( year.getCurrentItem() + 1950 )
						.append( "-" )
						.append( ( month.getCurrentItem() + 1 < 10 ) ? "0" + ( month.getCurrentItem() + 1 ) : month.getCurrentItem() + 1 )
						.append( "-" )
						.append( ( day.getCurrentItem() + 1 < 10 ) ? "0" + ( day.getCurrentItem() + 1 ) : day.getCurrentItem() + 1 )
						.toString();
				tvBirth.setText( date );
				mPopupWindow.dismiss();
			}
		}
	};

	public void GoSelectBirth( View v )
	{
		// The current year is the year wheel's upper bound.
		int nowYear = Calendar.getInstance().get( Calendar.YEAR );
		int curYear = mYear;
		int curMonth = mMonth + 1;
		int curDate = mDay;

		// --------自定义控件
		View popupWindow_view = LayoutInflater.from( this ).inflate( R.layout.layout_select_birth, null );
		tvCancalSelectBirth = (TextView) popupWindow_view.findViewById( R.id.selectarea_ppw_tv_cancel );
		tvSureSelectBirth = (TextView) popupWindow_view.findViewById( R.id.selectarea_ppw_tv_sure );
		// --------取消、确定按钮监听
		tvCancalSelectBirth.setOnClickListener( selectBirthBtnClickListener );
		tvSureSelectBirth.setOnClickListener( selectBirthBtnClickListener );

		// 年
		year = (WheelView) popupWindow_view.findViewById( R.id.year );
		// The year wheel starts at 1950, so a wheel index is always the year minus 1950.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter( this, 1950, nowYear );
		yearAdapter.setLabel( "年" );
		year.setViewAdapter( yearAdapter );
		year.setCyclic( true );// 可循环滚动
		year.setShadowColor( 0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF );
		year.addScrollingListener( scrollListener );// 添加监听
		// 月
		month = (WheelView) popupWindow_view.findViewById( R.id.month );
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter( this, 1, 12, "%02d" );
		monthAdapter.setLabel( "月" );
		month.setViewAdapter( monthAdapter );
		month.setCyclic( true );
		month.setShadowColor( 0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF );
		month.addScrollingListener( scrollListener );// 添加监听
		// 日
		day = (WheelView) popupWindow_view.findViewById( R.id.day );
		// The day adapter is built from the preset year and month before the wheels' current items
		// are set.
		initDay( curYear, curMonth );
		day.setCyclic( true );
		day.setShadowColor( 0xEFFFFFFF, 0xCFFFFFFF, 0xCFFFFFFF );

		year.setVisibleItems( 7 );// 设置显示行数
		month.setVisibleItems( 7 );
		day.setVisibleItems( 7 );

		// With the 2016 preset this selects index 66 on the year wheel.
		year.setCurrentItem( curYear - 1950 );
		month.setCurrentItem( curMonth - 1 );
		day.setCurrentItem( curDate - 1 );

		// ---------显示PopupWindow
		mPopupWindow = new PopupWindow( popupWindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );

		mPopupWindow.setAnimationStyle( R.style.popwindow_anim_style );
		// A non-null background, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		mPopupWindow.setBackgroundDrawable( new BitmapDrawable() );
		mPopupWindow.setFocusable( true );
		mPopupWindow.setOutsideTouchable( true );
		// Every way of closing the popup (cancel, confirm or an outside touch) passes through here
		// and fades the window back in.
		mPopupWindow.setOnDismissListener( new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				setWindowAlpa( false );
			}
		} );
		if ( mPopupWindow != null && !mPopupWindow.isShowing() )
		{
			mPopupWindow.showAtLocation( v, Gravity.BOTTOM, 0, 0 );
		}
		// Dims the activity behind the popup as it opens.
		setWindowAlpa( true );
	}


	@Override
	public void setWindowAlpa( boolean isopen )
	{
		// ValueAnimator needs Honeycomb, so on older versions the window alpha is not changed.
		// Each animation frame writes the new alpha back through setAttributes: 1.0 to 0.5 when
		// opening and 0.5 to 1.0 when closing.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			final Window window = getWindow();
			final WindowManager.LayoutParams lp = window.getAttributes();

			int flag = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setFlags( flag, flag );

			ValueAnimator animator;
			if ( isopen )
				animator = ValueAnimator.ofFloat( 1.0f, 0.5f );
			else
				animator = ValueAnimator.ofFloat( 0.5f, 1.0f );

			animator.setDuration( 400 ); // how smooth is your animation:)
			animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
			{

				@TargetApi( Build.VERSION_CODES.HONEYCOMB )
				@Override
				public void onAnimationUpdate( ValueAnimator animation )
				{
					float alpha = (Float) animation.getAnimatedValue();

					lp.alpha = alpha;

					window.setAttributes( lp );

				}
			} );
			animator.start();
		}
	}

	/**
	 * 提交修改
	 * 
	 * @param v
	 */
	public void GoSubmit( View v )
	{
		// 邮箱校验
		if ( TextUtils.isEmpty( etEmail.getText().toString() ) || StringUtil.getEmail( etEmail.getText().toString() ) )
		{
			// 出生日期校验
			if ( "0001-01-01".equals( tvBirth.getText().toString() ) )
			{
				// A birthday reading "0001-01-01" is rejected with the birth format message
				// instead of being submitted.
				toast.showToast( R.string.birthformat );
			}
			else
			{
				String str_idcardNo = etIdCard.getText().toString();
				// The ID card is optional; only a non-empty value is validated.
				if ( !TextUtils.isEmpty( str_idcardNo ) )
				{
					// 身份证校验
					if ( !"right".equals( IDCardValidate.IDCardValidate( str_idcardNo ) ) )
					{
						// The validator returns "right" for a valid number. An empty result falls
						// back to the generic invalid-ID message, and any other text is shown as
						// the reason.
						if ( "".equals( IDCardValidate.IDCardValidate( str_idcardNo ) ) )
						{
							toast.showToast( getString( R.string.user_reg_tv_idcardno_invalidation ) );
						}
						else
						{
							toast.showToast( IDCardValidate.IDCardValidate( str_idcardNo ) );
						}
						// Stops the submit, so nothing is sent while the ID card is invalid.
						return;
					}
				}
				// The sex is sent as a string; companyName is sent empty and maritalstatus is sent
				// as "1".
				getData_userUpdateInfo( "" + sex, tvBirth.getText().toString(), etEmail.getText().toString(), tvPhone.getText().toString(),
						etName.getText().toString(), "", "1", etIdCard.getText().toString() );
			}
		}
		else
		{
			// Only a non-empty email that StringUtil.getEmail rejects reaches this point; an empty
			// email is accepted.
			toast.showToast( R.string.emailformat );
		}
	}

	/**
	 * The user name is the only key for the lookup, and the result arrives in callBackResult under
	 * what_getUserInfo.
	 */
	private void getData_userInfo()
	{
		// 显示正在加载框
		loadingToast.show();
		// 请求参数
		Map<String, Object> map = new HashMap<String, Object>();

		map.put( "userName", LoginUtil.getUserName( this ) );

		// 发送请求
		GetDataUtil getDataUtil = new GetDataUtil( callBackResult );
		// 发起POST
		getDataUtil.doPostMap( "/UserWebService.asmx/GetUserInfoByuserName", "userInfo", map, what_getUserInfo );
	}

	private void getData_userUpdateInfo( String sex, String birthday, String email, String phone, String realName, String companyName,
			String maritalstatus, String identityCardNo )
	{
		loadingToast.show();

		// 请求参数
		Map<String, Object> map = new HashMap<String, Object>();

		// The nickname is read straight from its field and trimmed; the other values arrive as
		// arguments from GoSubmit.
		map.put( "NickName", userinfo_et_name.getText().toString().trim() );
		map.put( "userName", LoginUtil.getUserName( this ) );
		map.put( "sex", sex );
		map.put( "birthday", birthday );
		map.put( "email", email );
		map.put( "phone", phone );
		map.put( "realName", realName );
		map.put( "companyName", companyName );
		map.put( "maritalstatus", maritalstatus );
		map.put( "identityCardNo", identityCardNo );

		// 发送请求
		GetDataUtil getDataUtil = new GetDataUtil( callBackResult );
		// 发起POST
		getDataUtil.doPostMap( "/UserWebService.asmx/UpdateUserInfo", "userInfo", map, what_updateUserInfo );
	}
}
