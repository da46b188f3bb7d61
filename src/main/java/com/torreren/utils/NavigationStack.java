/*
 * Keeps one process-wide history of loaded pages. Each entry pairs a fragment with the header,
 * footer, title and button states shown with it; it is pushed when a page loads and popped on back
 * to restore those states.
 */
package com.torreren.utils;

import com.torreren.fragment.BaseFragment;

import java.util.Stack;

/**
 * 用于存储导航信息的历史的对像
 * 当新的页面加载时同时将此对像一起存储，当用户要返回时读取
 */

public class NavigationStack{
	
		private Stack<NavigationStackItem> historyStack;
		
	    /**
	     * Created lazily by the first getInstance call and never reset, so every caller shares the
	     * same history.
	     */
	    private static  NavigationStack self = null;
		
		private NavigationStack(){
			historyStack = new Stack<NavigationStackItem>();
		}
		
		
		public static NavigationStack getInstance(){
			if(self == null){
				self = new NavigationStack();
			}
			return self;
		}
		
		public int size(){
			return this.historyStack.size();
		}
		
		public void push(NavigationStackItem item){
			this.historyStack.push(item);
		}
		
		/**
		 * Like the underlying Stack, pop and peek throw EmptyStackException when no entry exists,
		 * so callers should check size first.
		 */
		public NavigationStackItem pop(){
			return this.historyStack.pop();
		}
		
		public NavigationStackItem peek(){
			return this.historyStack.peek();
		}

		public static class NavigationStackItem {
			
			public BaseFragment mFragment;
			
			/** 标题右侧文字(TextView)是否显示*/
			public int headRightTextVisibileStatus;
			
			/** 标题右按钮是否可见*/
			public int titleRightVisibileStatus;
			
			/** 头部是否可见*/
			public int headerVisibleStatus;
			
			/** 尾部是否可见*/
			public int footMenuVisibileStatus;
			
			/** LOGO是否可见*/
			public int logoVisibileStatus;
			
			/** 返回按钮是否可见*/
			public int backButtonVisibleStatus;
			
			public CharSequence title;
			
			public CharSequence headRightText;
			
			/** 标题右侧图标的宽高*/
			public int titleRightWidth;
			
			public int titleRightHeight;
		}
	
}
