package app.base;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.pelvibex.ximo.frame.base.BaseActivity;

/**
 * 封装了一些关于Fragment的常用方法
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Set only when the cast below succeeds, so it holds a BaseActivity or the call throws
	 * ClassCastException.
	 */
	protected BaseActivity activity;
	protected View rootView;
	protected String title;
	protected boolean needLazyLoad;

	/**
	 * 在{@link #createView(LayoutInflater, ViewGroup, Bundle)}创建根布局之后调用
	 */
	protected void onViewInitialized() {
	}

	/**
	 * 懒加载,由{@link #tryLazyLoad()}在根布局存在时调用
	 */
	protected void onLazyLoad() {
	}


	/**
	 * 开启{@link #needLazyLoad}时,视图创建后分发可见
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only with lazy loading on does this dispatch visibility; otherwise onVisible runs only
		// on explicit dispatchVisible calls.
		if (needLazyLoad) {
			dispatchVisible();
		}
	}

	/**
	 * 尝试触发懒加载
	 */
	public final void tryLazyLoad() {
		// Without a root view the call is dropped, not deferred, so a later call is needed once
		// the view exists.
		if (rootView != null) {
			onLazyLoad();
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 由{@link #dispatchVisible()}调用,开启{@link #needLazyLoad}时视图创建后也会触发
	 */
	protected void onVisible() {
	}

	/**
	 * 在{@link #onViewInitialized()}之后调用
	 */
	protected void onViewReady() {
	}

	protected void onBeforeViewCreate(){

	}
	/**
	 * 根布局{@link #rootView}不为空时调用{@link #onVisible()}
	 */
	public final void dispatchVisible() {
		if (rootView != null) {
			onVisible();
		}
	}
	/**
	 * 由{@link #dispatchInvisible()}调用
	 */
	protected void onInvisible() {
	}


	public final void dispatchInvisible() {
		if (rootView != null) {
			onInvisible();
		}
	}

	/**
	 * Takes effect only if set before onViewCreated runs, since it reads the flag once.
	 */
	public void setNeedLazyLoad(boolean needLazyLoad) {
		this.needLazyLoad = needLazyLoad;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (BaseActivity) getActivity();
	}

	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once and reused; the init hooks run only on the first build.
		if (rootView == null) {
			onBeforeViewCreate();
			rootView = createView(inflater, container, savedInstanceState);
			onViewInitialized();
			onViewReady();
		} else {
			// A view can have only one parent, so a reused root is detached first. Only this root
			// is removed; other children of that parent stay.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// requestApplyInsets exists from API 20, hence the guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			if (rootView != null) {
				rootView.requestApplyInsets();
			}
		}
	}
}
