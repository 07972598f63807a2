/*
 * Binds a JSON array node to a ListView or GridView, one inflated item layout per array element.
 * getView creates or reuses a view-holder object, fills its fields from the item's JSON through
 * JsonMapper, and loads images for View fields collected at construction. It also invokes optional
 * callback methods on the container object before and after filling, and on click or long click.
 * Those callbacks get per-position extra arguments kept in lists that addItem, removeItem and
 * refreshJsonArray keep index-aligned with the array items. Image load results are cached per item
 * and field, so redraws after notifyDataSetChanged reuse them instead of loading again.
 */
package com.fenvivex.json;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvivex.datamodel.ImageDownloadAttach;
import com.fenvivex.image.DrawLayer;
import com.fenvivex.image.ImageLoader;
import com.fenvivex.image.ImageLoader2;
import com.fenvivex.json.annotation.ImageLayout;
import com.fenvivex.json.annotation.Ignored;
import com.fenvivex.json.annotation.ParamMarker;
import com.fenvivex.util.Logger;
import com.fenvivex.view.mapper.ViewMapper;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every per-position structure here is indexed like the JSON array, so any change to the items
 * must go through addItem, removeItem or refreshJsonArray to keep the callback argument lists
 * aligned.
 */
public class JsonBaseAdapter extends BaseAdapter {
	/**
	 * 图片 获取,缓存地址codeID与对应的视图组合,用来直暂时防止图片加载迟缓导致同一个地址加载多次,<br/>
	 * 数据只有在ListView刷新且重新调用 getView 是才会刷新
	 */
	Map<Object, Map<Field, ImageContent>> adapterImageContents;

	/** View容器中图片成员变量对应的Field */
	List<Field> adapterImageFields;

	/**
	 * Layout resource inflated once for each new convertView in getView.
	 */
	final int convertViewLayoutId;

	/**
	 * Class whose declared fields are mapped onto the inflated item view; one instance is created
	 * per convertView and stored in its tag.
	 */
	final Class<?> viewHolderClass;

	/**
	 * Used only for its layout inflater when a new item view is needed.
	 */
	final Activity context;

	/**
	 * Class of the object that owns the callback methods; passed to JsonMapper when building
	 * callback argument lists.
	 */
	final Class<?> fieldContainerClass;

	/**
	 * Target of every callback invocation, and the outer instance passed when creating view-holder
	 * objects and starting image loads.
	 */
	final Object fieldContainerObject;

	/** 对应 JSpineAdapter 回调标识 方法的实参 除Adapter参数的集合以外 所有参数 */
	List<List<Object>> prepareConvertViewParameterEntityDataCollections;

	/** 对应 JSpineAdapter 回调标识 方法的实参 除Adapter参数的集合以外 所有参数 */
	List<List<Object>> setupConvertViewParameterEntityDataCollections;

	/** 对应 JSpineAdapter 回调标识 方法的实参 除Adapter参数的集合以外 所有参数 */
	List<List<Object>> onItemWidgetClickParameterEntityDataCollections;

	/** 对应 JSpineAdapter 回调标识 方法的实参 除Adapter参数的集合以外 所有参数 */
	List<List<Object>> onItemWidgetLongClickParameterEntityDataCollections;

	/** 对应 JSpineAdapter的回调标识PrepareConvertView方法的Method */
	JsonMapper.MethodToken prepareConvertViewMethodToken;

	/** 对应 JSpineAdapter的回调标识SetupConvertView方法的Method */
	JsonMapper.MethodToken setupConvertViewMethodToken;

	/** 对应 JSpineAdapter的回调标识OnItemWidgetClick方法的Method */
	JsonMapper.MethodToken onItemWidgetClickMethodToken;

	/** 对应 JSpineAdapter的回调标识OnItemWidgetLongClick方法的Method */
	JsonMapper.MethodToken onItemWidgetLongClickMethodToken;

	/**
	 * Array node whose items back the rows; replaced as a whole only by refreshJsonArray.
	 */
	JsonNode jsonArray;

	/**
	 * Last known image state of one field of one item, read by map2AdapterImage when the row is
	 * drawn again.
	 */
	private static class ImageContent {
		/**
		 * Set true by onLoadFinish and onNull, false by onError; decides whether the bitmap or
		 * resource branch runs or the error branch.
		 */
		boolean loaded;
		/**
		 * Weak, so the cache does not keep bitmaps alive; once cleared, the redraw falls back to
		 * resourceId.
		 */
		WeakReference<Bitmap> bitmapRef;
		/**
		 * Drawable resource id from onError; 0 means no error image, and the view is then cleared.
		 */
		int errorCode;
		/**
		 * Default drawable id reported by onNull; used only when it is positive.
		 */
		int resourceId;
		DrawLayer scaleMode;
		/**
		 * Width and height reported by the loader; both must be positive for setImage2View to
		 * resize a wrap_content view.
		 */
		int width;
		int height;
	}

	/**
     * ListView和GridView 对应的布局填充器(Adapter)<br/>
     * @param fragmentClass JSpineAdapter的Class对象
     * @param fragment  JSpineAdapter实例对象
     * @param viewHolderCls  ViewHolder或者ViewChacher的Class对象,其用来与对应的View 绑定
     * @param convertViewLoutRes 某个item的布局的文件ID
     */
    @SuppressWarnings("unchecked")
    JsonBaseAdapter(Class<?> fragmentClass, Object fragment, Class<?> viewHolderCls,
    		int convertViewLoutRes, Activity context, 
    		JsonNode jsonArray) {
        this.fieldContainerClass = fragmentClass;
        this.fieldContainerObject = fragment;
        this.context = context;
        this.viewHolderClass = viewHolderCls;
        this.convertViewLayoutId = convertViewLoutRes;
        this.jsonArray = jsonArray;
		// Must run after viewHolderClass is assigned, since it scans that class's fields.
		searchImageViewContent();
    }

    /**
     * Collects the image fields once: each declared field is made accessible, and those annotated
     * Ignored whose type is a View are kept. The field list and the image cache are created
     * together on the first match, so both stay null when no field qualifies, and
     * map2AdapterImages then skips all image work.
     */
    private void searchImageViewContent() {
		Class<?> viewHolderClass = this.viewHolderClass;
        Field[] viewFields = viewHolderClass.getDeclaredFields();
        for (Field field : viewFields) {
            field.setAccessible(true);
            Class<?> fieldType = field.getType();
            Ignored ignored = field.getAnnotation(Ignored.class);
            if (ignored != null && View.class.isAssignableFrom(fieldType)) {
				if (this.adapterImageFields == null) {
					this.adapterImageFields = new ArrayList<Field>();
					this.adapterImageContents = new HashMap<Object, Map<Field, ImageContent>>();
				}
				this.adapterImageFields.add(field);
			}
		}
	}

	@Override
    public int getCount() {
		try {
			// A malformed array yields zero rows instead of an exception.
			return jsonArray.getArrayLength();
		} catch (JsonFormatException e) {
			Logger.printStackTrace(e);
		}
        return 0;
    }

    @Override
    public JsonNode getItem(int position) {
		try {
			// Returns null, after logging, when the node cannot be read as an array item.
			return jsonArray.getArraytem(position);
		} catch (JsonFormatException e) {
			Logger.printStackTrace(e);
		}
        return null;
    }
    
    /**
     * Maps the json item at the given position to an instance of entityClass.
     */
	public <T> T getItem(int position, Class<T> entityClass) {
		try {
			// Maps the raw item to a new entity on each call; nothing is cached, and any mapping
			// error gives null.
			T entity = JsonMapper.createFromJson(jsonArray.getArraytem(position), entityClass);
			return entity;
		} catch (JsonFormatException | JsonException e) {
			Logger.printStackTrace(e);
		} 
		return null;
    }
    
    /**
     * Maps the child node named getterNodeName of the item at the given position
     * to an instance of valueMappedClass.
     */
	public final <T> T getItemChildData(int position, String getterNodeName,
										Class<T> valueMappedClass) {

		try {
			JsonNode itemJsonNode = jsonArray.getArraytem(position);
			// Looks up the named child of the item, then lets JsonMapper convert it the way it
			// converts a method parameter, with this adapter as the owner and an empty annotation
			// map.
			JsonNode valuedNode = itemJsonNode.getByKeyString(getterNodeName);

			@SuppressWarnings("unchecked")
			T result = (T) JsonMapper.resolveParamValue(this, getClass(),
					"getItemChildData",
					itemJsonNode,
					valuedNode, valueMappedClass,
					Object.class, getterNodeName, new HashMap<Class<?>, Annotation>());
			return result;
			
		} catch (JsonFormatException | JsonException e) {
			Logger.printStackTrace(e);
		} 
			
		return null;
	}

	/**
	 * Returns null, not an empty list, when the array cannot be read.
	 */
	public List<JsonNode> getJsonItems() {
		List<JsonNode> jsonItems = null;
		try {
			jsonItems = jsonArray.getArrayItems();
		} catch (JsonFormatException e) {
			Logger.printStackTrace(e);
		}
		return jsonItems;
	}

	/**
	 * You can modify jsonArray data after obtaining it,
	 * then you also can repaint the data to UI with {@link #refreshJsonArray(JsonNode)}
	 * @return
	 */
	public JsonNode getJsonArray() {
		return this.jsonArray;
	}

	/**
	 * Inserts at position and keeps each active callback argument list aligned by building that
	 * item's arguments and inserting them at the same index. A null entity changes nothing and
	 * returns null; a JsonNode is inserted as is, and any other object is converted with
	 * buildByEnityObject first.
	 */
	public JsonNode addItem(int position, Object entityObj) {
        JsonNode result = null;
        if (entityObj != null) {
			try {
				JsonNode itemNode;
				if (entityObj instanceof JsonNode) {
					itemNode = (JsonNode) entityObj;
				} else {
					itemNode = JsonNode.buildByEnityObject(entityObj);
				}
				// Position follows List.add rules: 0 to size inclusive, where size appends.
				jsonArray.getArrayItems().add(position, itemNode);
				
				if (prepareConvertViewMethodToken != null) {
					List<Object> paramsListObj4AdapterCallback = JsonMapper.buildParams(fieldContainerObject, fieldContainerClass,
							prepareConvertViewMethodToken, jsonArray, itemNode);
					// Only lists whose callback token is non-null are touched, so a list is
					// expected to exist whenever its token is set.
					this.prepareConvertViewParameterEntityDataCollections.add(position, paramsListObj4AdapterCallback);
				}
				if (setupConvertViewMethodToken != null) {
					List<Object> paramsListObj4AdapterCallback = JsonMapper.buildParams(fieldContainerObject, fieldContainerClass,
							setupConvertViewMethodToken, jsonArray, itemNode);
					this.setupConvertViewParameterEntityDataCollections.add(position, paramsListObj4AdapterCallback);
				}
				if (onItemWidgetClickMethodToken != null) {
					List<Object> paramsListObj4AdapterCallback = JsonMapper.buildParams(fieldContainerObject, fieldContainerClass,
							onItemWidgetClickMethodToken, jsonArray, itemNode);
					this.onItemWidgetClickParameterEntityDataCollections.add(position, paramsListObj4AdapterCallback);
				}
				if (onItemWidgetLongClickMethodToken != null) {
					List<Object> paramsListObj4AdapterCallback = JsonMapper
							.buildParams(fieldContainerObject, fieldContainerClass,
									onItemWidgetLongClickMethodToken, jsonArray, itemNode);
					this.onItemWidgetLongClickParameterEntityDataCollections.add(position,
							paramsListObj4AdapterCallback);
				}

				// Refreshes the list only after the item and all argument lists agree, so getView
				// never reads a mismatched index.
				notifyDataSetChanged();
				result = itemNode;
			} catch (JsonFormatException | JsonException e) {
				Logger.printStackTrace(e);
			}
        }
        return result;
    }
    /**
     * Removes the item and its cached image state, then removes index position from every active
     * callback argument list so later rows keep their own arguments. A JsonFormatException returns
     * null after logging.
     */
    public JsonNode removeItem(int position) {
        JsonNode removedData;
			try {
				removedData = jsonArray.getArrayItems().remove(position);
				if(adapterImageContents != null){
					// The cache is keyed by the item node itself, so the removed node is the key
					// to drop.
					adapterImageContents.remove(removedData);
				}
				if (prepareConvertViewMethodToken != null) {
					this.prepareConvertViewParameterEntityDataCollections.remove(position);
				}
				if (setupConvertViewMethodToken != null) {
					this.setupConvertViewParameterEntityDataCollections.remove(position);
				}
				if (onItemWidgetClickMethodToken != null) {
					this.onItemWidgetClickParameterEntityDataCollections.remove(position);
				}
				if (onItemWidgetLongClickMethodToken != null) {
					this.onItemWidgetLongClickParameterEntityDataCollections.remove(position);
				}
				
				notifyDataSetChanged();
			} catch (JsonFormatException e) {
				Logger.printStackTrace(e);
				removedData = null;
			}
			
       
        return removedData;
    }
	/**
	 * Replaces the adapter data with the given json array and rebuilds the callback parameters;
	 * a null or non-array node is ignored.
	 */
	public void refreshJsonArray(JsonNode jsonArray){
		// Anything other than a non-null ARRAY node is ignored and the adapter keeps its current
		// data.
		if(jsonArray != null && jsonArray.type.equals(JsonType.ARRAY)){
			try {
				this.jsonArray = jsonArray;
				if (adapterImageContents != null) {
					// Image state belongs to the old items and is dropped wholesale; images are
					// fetched again as rows are drawn.
					adapterImageContents.clear();
				}
				
				if (prepareConvertViewMethodToken != null) {
					// Each active callback gets a fresh list built from all new items at once,
					// replacing the old one instead of patching it.
					List<List<Object>> paramsListObj4AdapterCallback = JsonMapper
							.buildParamLists(fieldContainerObject, fieldContainerClass,
									prepareConvertViewMethodToken, jsonArray,
									jsonArray.getArrayItems());
					this.prepareConvertViewParameterEntityDataCollections = paramsListObj4AdapterCallback;
				}
				if (setupConvertViewMethodToken != null) {
					List<List<Object>> paramsListObj4AdapterCallback = JsonMapper
							.buildParamLists(fieldContainerObject, fieldContainerClass,
									setupConvertViewMethodToken, jsonArray,
									jsonArray.getArrayItems());
					this.setupConvertViewParameterEntityDataCollections = paramsListObj4AdapterCallback;
				}
				if (onItemWidgetClickMethodToken != null) {
					List<List<Object>> paramsListObj4AdapterCallback = JsonMapper
							.buildParamLists(fieldContainerObject, fieldContainerClass,
									onItemWidgetClickMethodToken, jsonArray,
									jsonArray.getArrayItems());
					this.onItemWidgetClickParameterEntityDataCollections = paramsListObj4AdapterCallback;
				}
				if (onItemWidgetLongClickMethodToken != null) {
					List<List<Object>> paramsListObj4AdapterCallback = JsonMapper
							.buildParamLists(fieldContainerObject, fieldContainerClass,
									onItemWidgetLongClickMethodToken, jsonArray,
									jsonArray.getArrayItems());
					this.onItemWidgetLongClickParameterEntityDataCollections = paramsListObj4AdapterCallback;
				}

				notifyDataSetChanged();
			} catch (JsonException | JsonFormatException e) {
				Logger.printStackTrace(e);
			} 
		}
		
	}

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	Object viewHolderObj = null;
        ItemClickListener clickListener = null;
        ItemLongClickListener longClickListener = null;
		try {
			// A new convertView gets a new holder, optional listeners, its inflated layout and
			// field mapping; all of these are stored in the tag so a recycled view can reuse them.
			if (convertView == null) {
				viewHolderObj = JsonMapper.newInstance(viewHolderClass, this.fieldContainerObject);
				// Listeners exist only when the matching callback is configured; ViewMapper
				// receives null otherwise.
				if (onItemWidgetClickMethodToken != null) {
					clickListener = new ItemClickListener(viewHolderObj, position);
				}
				if (onItemWidgetLongClickMethodToken != null) {
					longClickListener = new ItemLongClickListener(viewHolderObj, position);
				}
				convertView = context.getLayoutInflater().inflate(convertViewLayoutId, null);
				if (clickListener != null)
					convertView.setOnClickListener(clickListener);
				if (longClickListener != null)
					convertView.setOnLongClickListener(longClickListener);
				// Binds holder fields to child views of the inflated layout and passes the same
				// listeners along, so widget clicks reach the same callbacks as clicks on the item
				// root.
				ViewMapper.map2View4SingleClass(viewHolderClass, viewHolderObj, convertView, true, clickListener, longClickListener);
				convertView.setTag(new ViewHolderTag(viewHolderObj, clickListener, longClickListener));
			} else {
				// Recycled views always carry the ViewHolderTag set in the branch above, as long
				// as only this adapter supplies them.
				ViewHolderTag recHolderTag = (ViewHolderTag) convertView.getTag();
				viewHolderObj = recHolderTag.holder;
				clickListener = recHolderTag.clickListener;
				longClickListener = recHolderTag.longClickListener;
			}

			// A recycled view may now show another row, so the shared listeners get the current
			// position and holder before any click can arrive.
			if (clickListener != null) {
				clickListener.position = position;
				clickListener.holder = viewHolderObj;
			}
			if (longClickListener != null) {
				longClickListener.position = position;
				longClickListener.holder = viewHolderObj;
			}

			// Order matters: the prepare callback runs before images and JSON values are written
			// into the holder, and setupConvertView runs after, so it sees the filled holder.
			prepareConvertView(viewHolderObj, position);
			map2AdapterImages(viewHolderObj, jsonArray.getArraytem(position), position);
			JsonMapper.fillFields(jsonArray.getArraytem(position), viewHolderObj);
		} catch (JsonException | JsonFormatException e1) {
			// Mapping failures are not recoverable here, so they surface as unchecked exceptions
			// from getView.
			throw new RuntimeException(e1);
		}
		// The picked image path argument is always null when called from getView.
		setupConvertView(viewHolderObj, position, null);

        return convertView;
    }

	private void map2AdapterImages(Object viewHolderObj,
                                   JsonNode entityObj, int position) throws JsonException {
		// Null only when the view-holder class has no collected image fields.
		if (adapterImageFields != null) {
			for (Field field : adapterImageFields) {
				map2AdapterImage(viewHolderObj, field, entityObj, position);					
            }
		} else
			return;
	}
	
    /**
     * Draws the drawable on the view; if width and height are both positive and the view's layout
     * params are wrap_content in both directions, it first sets the layout to dw by dh. For a
     * 200x100 bitmap with a reported size of 50x50, a wrap_content view becomes 200 wide and 100
     * high.
     */
    private void setImage2View(View imgView, Drawable bitmapOrColor,
                               DrawLayer dispalyWay, int dw, int dh, int width,
                               int height) {
        ViewGroup.LayoutParams params;
		if (width > 0 && height > 0
				&& (params = imgView.getLayoutParams()).height == ViewGroup.LayoutParams.WRAP_CONTENT
				&& params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			params.height = dh;
			params.width = dw;
		}
		// FOREGROUND on an ImageView sets the image; any other layer, or any non-ImageView, sets
		// the background instead.
		if(imgView instanceof ImageView &&
				dispalyWay.equals(DrawLayer.FOREGROUND)) {
        	ImageView actualImageView = (ImageView) imgView;
			actualImageView.setImageDrawable(bitmapOrColor);
		} else{
			imgView.setBackground(bitmapOrColor);
        }

    }

	/**
	 * @throws JsonException
	 */
	private void map2AdapterImage(Object viewHolderObj, Field field,
                                  JsonNode entityObj, int position) throws JsonException {
		
		// Draws one image field of one row, from cache when possible, otherwise by starting a load
		// whose callback fills the cache. When a bitmap was cached but has been collected and no
		// resource id was recorded, the view is left as it was.
		View imgView = (View) JsonMapper.readRequiredField(viewHolderClass, field, viewHolderObj);
		Map<Field, ImageContent> imgIdx = adapterImageContents.get(entityObj);
		ImageContent imgArgs;
		// A cached entry means a load for this item and field already finished or failed, so no
		// new request is made.
		if (imgIdx != null && (imgArgs = imgIdx.get(field)) != null) {
			if (imgArgs.loaded) {
				if (imgArgs.bitmapRef != null && imgArgs.bitmapRef.get() != null) {
					Bitmap bitmap = imgArgs.bitmapRef.get();
					setImage2View(imgView, new BitmapDrawable(
							imgView.getContext().getResources(), bitmap),
							imgArgs.scaleMode, bitmap.getWidth(),
							bitmap.getHeight(), imgArgs.width, imgArgs.height);
				} else if (imgArgs.resourceId > 0) {
					// Passes width and height as both the drawn size and the reported size, so a
					// wrap_content view is resized to exactly that size.
					if(imgArgs.height > 0 && imgArgs.width > 0)
						setImage2View(imgView, imgView.getContext()
								.getResources().getDrawable(imgArgs.resourceId),
							imgArgs.scaleMode, imgArgs.width, imgArgs.height, imgArgs.width, imgArgs.height);
					else
						setImage2View(imgView, imgView.getContext()
								.getResources().getDrawable(imgArgs.resourceId),
								imgArgs.scaleMode ,0,0, 0, 0);
				}
			} else if (imgArgs.errorCode > 0){
				// After onError the errorCode is used directly as a drawable resource id.
				if(imgArgs.height > 0 && imgArgs.width > 0)
					setImage2View(imgView, imgView.getContext().
							getResources().getDrawable(imgArgs.errorCode),
							imgArgs.scaleMode, imgArgs.width, imgArgs.height, imgArgs.width, imgArgs.height);
				else 
					setImage2View(imgView, imgView.getContext().
							getResources().getDrawable(imgArgs.errorCode), 
							imgArgs.scaleMode ,0,0, 0, 0);
			} else {
				// Neither loaded nor an error id: the view is cleared so a recycled view does not
				// keep another row's image.
				setImage2View(imgView, null, imgArgs.scaleMode, 0, 0, 0, 0);
			}
		}else{
			JsonNode imgAttach = null;
			Class<?> imgDataType = field.getType();			
			try {
				// Finds the JSON node feeding this field in the item; IllegalArgumentException
				// from the lookup is turned into JsonException, which getView then rethrows
				// unchecked.
				imgAttach = JsonMapper.resolveJsonNode(field, imgDataType, entityObj, entityObj);
			} catch (IllegalArgumentException e) {
				throw new JsonException(e.getMessage());
			}
			ImageLayout sizeParams = field.getAnnotation(ImageLayout.class);
			if (imgAttach != null && imgAttach.type != JsonType.NULL) {
				ImageDownloadAttach attach = JsonMapper.createFromJson(imgAttach, ImageDownloadAttach.class);
				// The annotation's rows() value is used as a drawable resource id for a
				// placeholder, drawn on the layer given by gravity(), before the asynchronous load
				// starts.
				if(sizeParams != null && sizeParams.rows() > 0){
					setImage2View(imgView, imgView.getContext()
							.getResources().getDrawable(sizeParams.rows()),
							sizeParams.gravity() ,0,0, 0, 0);
				}
				try {
					// Presence of ParamMarker on the field, not any value in it, sets the flag
					// passed to the loader.
					boolean dontRestoreToDefaultBmp = field.getAnnotation(ParamMarker.class) != null;
					// The callback captures the field and the item, not the view, so its results
					// are stored in the cache under that item even if the view is reused.
					ImageLoader2.display(fieldContainerObject, imgView, attach,
							sizeParams, dontRestoreToDefaultBmp,
							new ImageLoadCallback(field, entityObj));
				} catch (IllegalArgumentException e) {
					throw new JsonException("【" + this.viewHolderClass.getName() 
							+ "】里面的成员变量【" + field.getName() + "】映射加载图片时出错:" +e.getMessage());
				}
			
			} else {
				
				// When the container's visibility rule handles the missing image, no placeholder
				// or default resource is applied.
				if(JsonMapper.applyVisibilityRule(this.viewHolderClass, 
        				this.fieldContainerObject, field, imgView, entityObj)){
        			//do nothing...
        			
        		}else if(sizeParams != null && sizeParams.rows() > 0){
        			setImage2View(imgView, imgView.getContext()
							.getResources().getDrawable(sizeParams.rows()),
							sizeParams.gravity() ,0,0, 0, 0);
        			
        		}else {
					// Fallback when there is no image node and no placeholder; -1 is passed as the
					// resource argument.
					JsonMapper.applyImageResource(imgDataType, field, imgView, -1);
				}			
			}
		}		
	}
	
	/**
	 * Arguments are laid out as adapter, holder cast to its class, position, then that row's
	 * stored extras; with two extras the array has 5 slots and the extras go at indexes 3 and 4.
	 */
	private void prepareConvertView(Object viewHolderObj, int position) {
		if (prepareConvertViewMethodToken != null) {
			List<Object> paramBodyList = prepareConvertViewParameterEntityDataCollections.get(position);
			Object[] paramArr = new Object[paramBodyList.size() + 3];
			paramArr[0] = this;
			paramArr[1] = this.viewHolderClass.cast(viewHolderObj);
			paramArr[2] = position;
			for (int i = 0; i < paramBodyList.size(); i++) {
				paramArr[i + 3] = paramBodyList.get(i);
			}
			try {
				// Callback failures are logged, not rethrown, so the row is still filled.
				JsonMapper.invokeMethod(fieldContainerObject, prepareConvertViewMethodToken.method, paramArr);
			} catch (JsonException e) {
				Logger.printStackTrace(e);
			}
		}
	}

	/**
	 * Like prepareConvertView but with four leading arguments: adapter, holder, picked image path,
	 * then position; two extras fill indexes 4 and 5 of a 6-slot array.
	 */
	private void setupConvertView(Object viewHolderObj, int position, String pickedImagePath) {
		if (setupConvertViewMethodToken != null) {

			List<Object> paramBodyList = setupConvertViewParameterEntityDataCollections.get(position);
			Object[] paramArr = new Object[paramBodyList.size() + 4];

			paramArr[0] = this;
			paramArr[1] = this.viewHolderClass.cast(viewHolderObj);
			paramArr[2] = pickedImagePath;
			paramArr[3] = position;

			for (int i = 0; i < paramBodyList.size(); i++) {
				paramArr[i + 4] = paramBodyList.get(i);
			}
			try {
				JsonMapper.invokeMethod(fieldContainerObject, setupConvertViewMethodToken.method, paramArr);
			} catch (JsonException e) {
				Logger.printStackTrace(e);
			}
		}
	}

	/**
	 * Called by ItemClickListener with the clicked view as the third argument; the position is
	 * whatever getView last assigned to the listener.
	 */
	private void onItemWidgetClick(Object viewHolderObj,View widgetView, int position){
		if (onItemWidgetClickMethodToken != null) {

			List<Object> paramBodyList = onItemWidgetClickParameterEntityDataCollections.get(position);
			Object[] paramArr = new Object[paramBodyList.size() + 4];

			paramArr[0] = this;
			paramArr[1] = this.viewHolderClass.cast(viewHolderObj);
			paramArr[2] = widgetView;
			paramArr[3] = position;

			for (int i = 0; i < paramBodyList.size(); i++) {
				paramArr[i + 4] = paramBodyList.get(i);
			}
			try {
				JsonMapper.invokeMethod(fieldContainerObject, onItemWidgetClickMethodToken.method, paramArr);
			} catch (JsonException e) {
				Logger.printStackTrace(e);
			}
		}
	}

	/**
	 * Returns the callback's result as a Boolean so it can report whether the long click was
	 * consumed; false when no callback is configured or it fails with JsonException.
	 */
	private boolean onItemWidgetLongClick(Object viewHolderObj,View widgetView, int position){
		if (onItemWidgetLongClickMethodToken != null) {

			List<Object> paramBodyList = onItemWidgetLongClickParameterEntityDataCollections.get(position);
			Object[] paramArr = new Object[paramBodyList.size() + 4];

			paramArr[0] = this;
			paramArr[1] = viewHolderClass.cast(viewHolderObj);
			paramArr[2] = widgetView;
			paramArr[3] = position;

			for (int i = 0; i < paramBodyList.size(); i++) {
				paramArr[i + 4] = paramBodyList.get(i);
			}
			try {
				Object reval = JsonMapper.invokeMethod(fieldContainerObject, onItemWidgetLongClickMethodToken.method, paramArr);
				return (Boolean) reval;
			} catch (JsonException e) {
				Logger.printStackTrace(e);
			}
		}
		return false;
	}


	/**
	 * Records the outcome of one image load for one field of one item in the shared cache. Each
	 * handler creates the item map and field entry on demand before writing, because the first
	 * result for an item can arrive before any entry exists.
	 */
	private class ImageLoadCallback implements ImageLoader2.ImageLoadCallback {

		private Field field;
		private JsonNode jsonItem;

		ImageLoadCallback(Field field, JsonNode entityObject) {
			this.field = field;
			this.jsonItem = entityObject;
		}

		@Override
		public void onLoadFinish(View imgView, Bitmap bitmap,
								 ImageLoader.ImageSource imgSource,
								 DrawLayer scaleMode, int width, int height) {
			Map<Field, ImageContent> imgIdx = adapterImageContents.get(jsonItem);
			if (imgIdx == null) {
				imgIdx = new HashMap<Field, ImageContent>();
				adapterImageContents.put(jsonItem, imgIdx);
			}
			ImageContent imgArgs = imgIdx.get(field);
			if (imgArgs == null) {
				imgArgs = new ImageContent();
				imgIdx.put(field, imgArgs);
			}
			imgArgs.bitmapRef = new WeakReference<Bitmap>(bitmap);
			imgArgs.loaded = true;
			imgArgs.errorCode = 0;
			imgArgs.scaleMode = scaleMode;
			imgArgs.height = height;
			imgArgs.width = width;
			// Memory hits can be drawn at once on the passed view; other sources trigger a full
			// refresh, so the image reaches whichever row currently shows this item through the
			// cache branch of map2AdapterImage.
			if (imgSource.equals(ImageLoader.ImageSource.MEMORY)) {
				setImage2View(imgView, new BitmapDrawable(
						imgView.getContext().getResources(), bitmap),
						scaleMode, bitmap.getWidth(), bitmap.getHeight(),
						width, height);
			} else {
				notifyDataSetChanged();
			}
		}

		@Override
		public void onError(View imgView, String imgUrl, int errorCode,
							DrawLayer scaleMode, int width, int height) {
			Map<Field, ImageContent> imgIdx = adapterImageContents.get(jsonItem);
			if (imgIdx == null) {
				imgIdx = new HashMap<Field, ImageContent>();
				adapterImageContents.put(jsonItem, imgIdx);
			}
			ImageContent imgArgs = imgIdx.get(field);
			if (imgArgs == null) {
				imgArgs = new ImageContent();
				imgIdx.put(field, imgArgs);
			}
			// Clearing bitmapRef and loaded sends later redraws to the errorCode branch.
			imgArgs.bitmapRef = null;
			imgArgs.loaded = false;
			imgArgs.errorCode = errorCode;
			imgArgs.scaleMode = scaleMode;
			imgArgs.height = height;
			imgArgs.width = width;
			// The error drawable is not set here; the refresh lets map2AdapterImage draw it from
			// the cache.
			JsonBaseAdapter.this.notifyDataSetChanged();
			
		}

		@Override
		public void onNull(View imgView, int defaultViewImgId,
						   DrawLayer scaleMode, int width, int height) {
			Map<Field, ImageContent> imgIdx = adapterImageContents.get(jsonItem);
			if (imgIdx == null) {
				imgIdx = new HashMap<Field, ImageContent>();
				adapterImageContents.put(jsonItem, imgIdx);
			}
			ImageContent imgArgs = imgIdx.get(field);
			if (imgArgs == null) {
				imgArgs = new ImageContent();
				imgIdx.put(field, imgArgs);
			}
			imgArgs.bitmapRef = null;
			// Marked loaded with no bitmap, so later redraws take the resourceId branch; a
			// non-positive id draws nothing now or then.
			imgArgs.loaded = true;
			imgArgs.errorCode = 0;				
			imgArgs.resourceId = defaultViewImgId;
			imgArgs.scaleMode = scaleMode;
			imgArgs.height = height;
			imgArgs.width = width;
			
			if (imgArgs.resourceId > 0) {
				if(imgArgs.height > 0 && imgArgs.width > 0)
					setImage2View(imgView, imgView.getContext().getResources()
									.getDrawable(imgArgs.resourceId), imgArgs.scaleMode,
							imgArgs.width, imgArgs.height, imgArgs.width, imgArgs.height);
				else 
					setImage2View(imgView, imgView.getContext().getResources()
									.getDrawable(imgArgs.resourceId), imgArgs.scaleMode,
							0, 0, 0, 0);
			}
			
		}
		
	}
            
    /**
     * Stored as each convertView's tag so recycled views give back their holder and listeners
     * without another mapping pass.
     */
    public static class ViewHolderTag {
        Object holder;
        ItemClickListener clickListener;
        ItemLongClickListener longClickListener;

        public ViewHolderTag(Object viewHolder,
                             ItemClickListener itemClickListener,
                             ItemLongClickListener itemLongClickListener) {

            this.holder = viewHolder;
            this.clickListener = itemClickListener;
            this.longClickListener = itemLongClickListener;
        }

		public Object getHolder() {
			return holder;
		}
    }

    /**
     * One instance per convertView, shared by the item root and any widgets ViewMapper wires it
     * to; holder and position are rewritten on every getView so they match the row shown.
     */
    class ItemClickListener implements View.OnClickListener {
        Object holder;
        int position;
        ItemClickListener(Object holder, int clickPosition) {
            this.holder = holder;
            this.position = clickPosition;
        }

        @Override
        public void onClick(View v) {
            onItemWidgetClick(holder,v, position);
        }

    }
    /**
     * Same sharing and rewriting as ItemClickListener, for long clicks; the returned value comes
     * from the long-click callback.
     */
    class ItemLongClickListener implements View.OnLongClickListener {
        Object holder;
        int position;
        ItemLongClickListener(Object holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            return onItemWidgetLongClick(this.holder, v, this.position);

        }

    }

}
