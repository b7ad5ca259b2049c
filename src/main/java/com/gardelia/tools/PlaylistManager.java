/*
 * Keeps an ordered list of wallpaper entries (FeatureFlag items identified by key) with a current
 * index and play mode, persisted in the multi-process preference file 播放列表 and mirrored across
 * processes by broadcast. initialize must run first: it loads index, mode, version and list,
 * builds indexMap, and optionally registers a receiver that reloads when a broadcast carries a
 * newer version. List edits rebuild indexMap, save the list when its contents changed, store the
 * current index, notify the listener and call broadcastUpdate, which stamps a new time-based
 * version. Several paths also set 设置变更 in 壁纸设置 when the current entry changes.
 */
package com.gardelia.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;


import app.model.FeatureFlag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 播放列表管理器：负责维护壁纸播放列表的增删、持久化与广播同步
public final class PlaylistManager {

	public Context context;
	public ArrayList<FeatureFlag> playlist; // 播放列表（内存中的有序数组）
	/**
	 * -1 means there is no current entry; otherwise it indexes playlist, and it is persisted under
	 * 当前播放.
	 */
	public int currentIndex;   // 当前播放的壁纸索引
	/**
	 * Rebuilt after every insert or removal because those shift all later indices; containsKey on
	 * it is the duplicate check in every add path.
	 */
	public HashMap<String, Integer> indexMap; // 壁纸 id -> 索引 的快速查找表
	public BroadcastReceiver receiver; // 广播接收器，用于跨进程同步
	/**
	 * Set by broadcastUpdate from the clock. The receiver reloads only on a strictly larger value,
	 * so the broadcast this process sends itself, carrying an equal value, is ignored.
	 */
	public Long version; // 播放列表版本号，用于判断是否需要刷新
	/**
	 * Compared with equals against the three literal mode strings in insertSong and removeSong.
	 */
	public String playMode = "单张循环"; // 播放模式：单张循环 / 顺序播放 / 随机播放

	// 播放列表变更监听器接口
	public interface PlaylistListener {
		void onPlaylistChanged();
	}

	// 监听器实例
	public PlaylistListener listener = null;

	// 初始化播放列表管理器
	// context 应用上下文
	// isDeskBgService 是否注册广播接收器监听外部播放列表变更
	public final void initialize(Context ctx, boolean isDeskBgService) {

		context = ctx;

		// 读取 SharedPreferences 中的播放列表设置
		SharedPreferences sp;

		// Every access to this file uses MODE_MULTI_PROCESS so values written by another process
		// are read again.
		sp = ctx.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);

		// The index must be read before loadPlaylist, which uses currentIndex to decide which
		// loaded item is enabled.
		currentIndex = sp.getInt("当前播放", -1);

		playMode = sp.getString("播放模式", "单张循环");

		version = sp.getLong("版本", 0L);

		// 装载播放列表并构建索引
		playlist = loadPlaylist();

		indexMap = buildIndex(playlist);

		// 需要时注册广播接收器，监听外部播放列表变更
		if (isDeskBgService) {

			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context ctx, Intent intent) {

					long version = intent.getLongExtra("版本", 0L);

					// The local variable shadows the field, hence the qualified
					// PlaylistManager.this.version. A missing extra reads as 0 and never triggers
					// a reload.
					if (version > PlaylistManager.this.version) {
						// 版本号更新：重新读取持久化配置，覆盖当前内存状态
						reloadFromPrefs();
					}
				}
			};

			// 注册广播接收器
			IntentFilter filter;

			filter = new IntentFilter();

			// The same action string that broadcastUpdate sends, so a mutation in any process
			// reaches this receiver.
			filter.addAction("星咪播放列表更新");

			ctx.registerReceiver(receiver, filter);
		}
	}

	// 获取当前正在播放的壁纸
	public final FeatureFlag getCurrentSong() {

		// Returns null when the list is empty or the index is -1; otherwise currentIndex must be
		// below playlist.size().
		if ((playlist.size() > 0) && (currentIndex >= 0)) {

			return playlist.get(currentIndex);
		}

		return null;
	}

    // 播放列表持久化
	// 将内存中的播放列表序列化为 JSON 并写入 SharedPreferences
	// 若 commit 失败则 fallback 到 apply（异步落盘）
	// playlist 待持久化的播放列表
	public final void savePlaylist(List<FeatureFlag> playlist) {

		SharedPreferences sp;
		JSONArray jsonArray;
		String json;

		json = "";
		// An empty list is stored as an empty string, not "[]", and loadPlaylist reads that back
		// as an empty list.
		if (playlist.size() > 0) {

			jsonArray = new JSONArray(); 

			for(FeatureFlag item : playlist) {

				JSONObject jsonObject; 

				jsonObject = new JSONObject();

                try {
					// Only key is saved, under id; enabled is not stored because loadPlaylist
					// recomputes it from currentIndex.
					jsonObject.put("id", item.key);
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				jsonArray.put(jsonObject);
			}

			json = jsonArray.toString();
		}

		// commit writes synchronously and returns false on failure; only then is the same value
		// queued with apply. Every write in this class follows this pattern.
		sp = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);

		// 尝试 commit 保证写入成功
		if (!sp.edit().putString("播放列表", json).commit()) {
			// commit 失败时降级为 apply
			sp.edit().putString("播放列表", json).apply();
		}
	}

	// 从持久化配置重新加载播放列表
	// 在收到跨进程广播或手动调用时触发
	// 与重载前的状态比较，若当前壁纸变更则设置壁纸变更标记
	public final void reloadFromPrefs() {

		// oldId is captured before the fields are overwritten, so the comparison below sees the
		// entry that was current in this process.
		String oldId;
		SharedPreferences sp;

		// 保存重载前当前播放项的 id，用于后续比较判断是否发生变更
		oldId = playlist.size() > 0 && currentIndex >= 0 ? playlist.get(currentIndex).key : "";

		sp = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);

		//从偏好设置中读取当前的索引、播放模式、版本号以及播放列表
		currentIndex = sp.getInt("当前播放", -1);

		playMode = sp.getString("播放模式", "单张循环");

		version = sp.getLong("版本", 0L);

		// 重新加载播放列表并构建索引
		playlist = loadPlaylist();

		indexMap = buildIndex(playlist);

		// 通知监听器播放列表已更新
		if (listener != null) {

			// The change check and the 设置变更 write are inside the listener test, so with no
			// listener a changed current entry sets no flag.
			listener.onPlaylistChanged();

			// 获取重载后新的当前播放项 id 并与旧值比较，判断是否发生变更
			String newId;

			newId = (playlist.size() > 0) && (currentIndex >= 0) ? playlist.get(currentIndex).key : "";

			// Example: [a,b] at index 0 reloaded as [b,a] at index 0 gives oldId a and newId b, so
			// the flag is set; the same entry at a new index sets nothing.
			if (!newId.equals(oldId)) {

				SharedPreferences wallpaperPrefs;
				boolean commitSuccess;

				// 播放项确实发生变更，设置壁纸变更标记
				wallpaperPrefs = context.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS);

				commitSuccess = wallpaperPrefs.edit().putBoolean("设置变更", true).commit();

				if (!commitSuccess) {

					wallpaperPrefs.edit().putBoolean("设置变更", true).apply();
				}

				// 读取新的当前壁纸
				if (currentIndex != -1) {

					playlist.get(currentIndex);
				}
			}
		}
	}

	// 添加壁纸到播放列表头部，当前播放项保持不变
	// 已在列表中的壁纸不做处理
	// song 要添加的壁纸
	public final void addFirst(FeatureFlag song) {
		// 如果播放列表中还没有这个壁纸
		if (!indexMap.containsKey(song.key)) {
			// 则把播放列表中所有的播放标记清除
			for (FeatureFlag item : playlist) {
				// All enabled flags are cleared first; after the insert only the item at the
				// shifted currentIndex is enabled again.
				item.enabled = false;
			}
			// 把指定的壁纸加到播放列表的第一个位置
			playlist.add(0, song);
			// 同时把当前索引加一
			currentIndex += 1;
			// 重新构建索引
			indexMap = buildIndex(playlist);
			// 将播放列表持久化到本地
			savePlaylist(playlist);

            // Example: [a,b] with current b at 1 becomes [x,a,b] with current 2, still b. If
            // currentIndex was -1 it becomes 0, so the new entry becomes current.
            playlist.get(currentIndex).enabled = true;

            // 尝试同步提交
            SharedPreferences sp = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);
            // The index is stored separately from the list because loadPlaylist needs it to mark
            // the enabled item.
            boolean commit = sp.edit().putInt("当前播放", currentIndex).commit();
            if (!commit){
                // 同步提交失败做一次异步提交
                sp = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);
                sp.edit().putInt("当前播放", currentIndex).apply();
            }

            // 发起播放列表更新广播
            broadcastUpdate();

            if (listener != null) {
                listener.onPlaylistChanged();
            }
        }
	}

	// 添加壁纸到播放列表末尾，当前播放项保持不变（列表原本没有当前播放项时设为当前播放）
	// 已在列表中的壁纸不做处理
	// song 要添加的壁纸
	public final void addLast(FeatureFlag song) {
		if (!indexMap.containsKey(song.key)) {
			playlist.add(song);
			// The new entry is enabled only when there was no current entry, and existing items
			// keep their flags. Example: an empty list with index -1 becomes [x] with index 0, and
			// the 设置变更 flag is set.
			song.enabled = currentIndex < 0;
			if (song.enabled) {
				// 原本没有当前播放项：新壁纸成为当前播放，设置壁纸变更标记
				currentIndex = playlist.size() - 1;
				context.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).commit();
			}
			// Rebuilt after the append so that a later add of the same key is recognised as a
			// duplicate.
			indexMap = buildIndex(playlist);
			savePlaylist(playlist);

			SharedPreferences sp = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);
			if (!sp.edit().putInt("当前播放", currentIndex).commit()) {
				sp.edit().putInt("当前播放", currentIndex).apply();
			}

			broadcastUpdate();

			if (listener != null) {
				listener.onPlaylistChanged();
			}
		}
	}

	// 设置（如最短播放时长）变更后调用：重新读取持久化配置并广播，通知其它进程重新加载
	public final void reloadSettings() {
		// reloadFromPrefs first brings this process up to date from storage; broadcastUpdate then
		// stamps a newer version so receivers in other processes reload too.
		reloadFromPrefs();
		broadcastUpdate();
	}

	// 插入壁纸到播放列表并设为当前播放
	// 根据当前播放模式（单张循环/顺序播放/随机播放）决定插入位置
	// 已存在的壁纸只切换为当前播放，不新增
	// song 要插入的壁纸
	public final void insertSong(FeatureFlag song) {
		//保存切换前的当前播放 id，用于后续比较是否发生实质变更；播放列表为空时记为空字符串
		String oldId = playlist.size() > 0 && currentIndex >= 0 ? playlist.get(currentIndex).key : "";
		//将播放列表中所有项的播放标记置为 false，清除旧的播放状态
		for (FeatureFlag item : playlist) {
			//将这个元素的播放标记改成false
			item.enabled = false;
		}
		//检查该壁纸是否已在列表中
        if (!indexMap.containsKey(song.key)) {
            // 单张循环，把壁纸插入到列表头部并设为当前播放
            if (playMode.equals("单张循环")) {
                // Single loop: the new entry goes to position 0 and becomes current; e.g. [a,b]
                // with current b becomes [x,a,b] with current 0.
                playlist.add(0, song);
                currentIndex = 0;
            // 顺序播放，把壁纸插入到当前播放的下一个位置
            } else if (playMode.equals("顺序播放")) {
                // Sequential: the new entry goes right after the current one, and at the last
                // index it is appended. With index -1 it lands at 0. Example: [a,b,c] with current
                // 1 becomes [a,b,x,c] with current 2.
                if (currentIndex + 1 >= playlist.size()) {
                    playlist.add(song);
                    currentIndex = playlist.size() - 1;
                } else {
                    playlist.add(currentIndex + 1, song);
                    currentIndex += 1;
                }                
            // 随机播放，把壁纸放在播放列表的随机位置
            } else if (playMode.equals("随机播放")) {
                // 随机插入到播放列表的任意位置
                Random random = new Random();
                // 从0到列表数量（含）的随机数
                int randomIndex = random.nextInt(playlist.size() + 1);
                // 如果随机数大于等于列表数，则插入到末尾；否则插入到指定位置
                if (randomIndex >= playlist.size()) {
                    // nextInt(size+1) yields 0..size; the value size means append, so the end is
                    // one of size+1 equally likely slots.
                    playlist.add(song);
                    currentIndex = playlist.size() - 1;
                } else {                
                    playlist.add(randomIndex, song);
                    currentIndex = randomIndex;
                }
            }
            indexMap = buildIndex(playlist);
            savePlaylist(playlist);
            playlist.get(currentIndex).enabled = true;
        } else {
            // An existing entry keeps its position and only the index moves to it, so the list is
            // not saved again.
            currentIndex = indexMap.get(song.key);
            playlist.get(currentIndex).enabled = true;
        }

        boolean commitSuccess = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放", currentIndex).commit();
        if (!commitSuccess) {
            // 尝试异步提交
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);
            sharedPreferences2.edit().putInt("当前播放", currentIndex).apply();
        }
        // 发起播放列表更新广播
        broadcastUpdate();

        if (listener != null) {
            listener.onPlaylistChanged();
        }
        // 判断当前壁纸是否发生变化
        String newId = playlist.size() > 0 && currentIndex >= 0 ? playlist.get(currentIndex).key : "";
        // oldId was taken before the edit, so choosing the entry that was already current leaves
        // the flag untouched.
        if (!newId.equals(oldId)) {
            // 当前壁纸已变化，设置壁纸变更标记
            boolean setValueSuccess = context.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).commit();
            if (!setValueSuccess) {
                // 尝试异步提交
                SharedPreferences sharedPreferences2 = context.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS);
                sharedPreferences2.edit().putBoolean("设置变更", true).apply();
            }
            // 读取新的当前壁纸
            if (listener != null) {
                playlist.get(currentIndex);
            }
        }
	}

	// 从播放列表中移除指定壁纸
	// 移除后自动更新索引与播放标记，必要时切换到下一个壁纸
	// song 要移除的壁纸
	public final void removeSong(FeatureFlag song) {
		String oldId = playlist.size() > 0 && currentIndex >= 0 ? playlist.get(currentIndex).key : "";
		if (indexMap.containsKey(song.key)) {
			// 重置所有项为未播放
			for (FeatureFlag item : playlist) {
				item.enabled = false;
			}
			// nextId starts as the current key, so removing a non-current entry keeps the same
			// current entry, which is found again by key after the removal.
			String nextId = currentIndex >= 0 ? playlist.get(currentIndex).key : "";
			// 如果正在播放的就是要移除的壁纸，且还有其它壁纸，则按播放模式选出下一个
            // 如果播放列表中只有这一个，移除后列表为空
            if (nextId.equals(song.key) && playlist.size() > 1) {
				// Single loop and sequential both move to the following entry, wrapping to 0 from
				// the end; e.g. removing current c from [a,b,c] picks a.
				if (playMode.equals("顺序播放") || playMode.equals("单张循环")) {
					// 按播放列表顺序，播放下一个
					if (currentIndex + 1 < playlist.size()) {
						nextId = playlist.get(currentIndex + 1).key;
					} else {
						nextId = playlist.get(0).key;
					}
				} else if (playMode.equals("随机播放")) {
					// 随机选一个不同于当前的
					Random random = new Random();
					// Draws until the index differs from currentIndex; size above 1 guarantees
					// such an index exists.
					int randomIndex = currentIndex;
					while (randomIndex == currentIndex) {
						randomIndex = random.nextInt(playlist.size());
					}
                    nextId = playlist.get(randomIndex).key;
                }
            }
            int mediaIndex = indexMap.get(song.key);
            // Removes by position, read from indexMap before it is rebuilt.
            playlist.remove(mediaIndex);
            indexMap = buildIndex(playlist);
            savePlaylist(playlist);
            // 按 id 重新定位当前播放项的索引（原本没有当前播放项时仍然没有）
            if (playlist.size() > 0 && currentIndex >= 0) {
                // Example: [a,b,c] with current b at 1, removing a, gives [b,c] and index 0 for b.
                // Removing the only entry empties the list, so the index becomes -1.
                currentIndex = indexMap.get(nextId);
            } else {
                // 如果播放列表为空，则设置当前索引为-1
                currentIndex = -1;
            }
            // 尝试启用新的当前壁纸
            if (currentIndex != -1) {
                playlist.get(currentIndex).enabled = true;
            }

            boolean commitSuccess = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).edit().putInt("当前播放", currentIndex).commit();
            if (!commitSuccess) {
                // 尝试异步提交
                SharedPreferences sharedPreferences2 = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);
                sharedPreferences2.edit().putInt("当前播放", currentIndex).apply();
            }
            // 发起播放列表更新广播
            broadcastUpdate();

            if (listener != null) {
                listener.onPlaylistChanged();
            }
            // 判断当前壁纸是否发生变化
            String newId = playlist.size() > 0 && currentIndex >= 0 ? playlist.get(currentIndex).key : "";
            if (!newId.equals(oldId)) {
                // 当前壁纸已变化，设置壁纸变更标记
                boolean setValueSuccess = context.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS).edit().putBoolean("设置变更", true).commit();
                if (!setValueSuccess) {
                    // 尝试异步提交
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS);
                    sharedPreferences2.edit().putBoolean("设置变更", true).apply();
                }
                // 读取新的当前壁纸（列表为空时没有当前壁纸）
                if (listener != null && currentIndex != -1) {
                    playlist.get(currentIndex);
                }
            }
        }
	}

	// 加载播放列表
	public final ArrayList<FeatureFlag> loadPlaylist() {
		// 从 SharedPreferences 中读取 JSON 数组，解析为播放项列表
		ArrayList<FeatureFlag> list = new ArrayList<>();

		SharedPreferences sp = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);

		String json = sp.getString("播放列表", "");

		// An empty string, from a missing key or a saved empty list, yields an empty list.
		if (!json.equals("")) {

			try {
				JSONArray jsonArray = new JSONArray(json);

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);

					FeatureFlag flag = new FeatureFlag();

					flag.key = jsonObject.getString("id");

					// The item at currentIndex is enabled, so currentIndex must already be set
					// before this call.
					if (i == currentIndex) {

						flag.enabled = true;

					} else {

						flag.enabled = false;
					}

					list.add(flag);
				}

			} catch (JSONException ex) {
				// 解析异常静默处理
			}
		}

		// A JSONException stops parsing but keeps the items read before it.
		return list;
	}

	// 构建 壁纸 id -> 索引 的查找表
	public static HashMap<String, Integer> buildIndex(List<FeatureFlag> list) {

		HashMap<String, Integer> map = new HashMap<>();

		for (int i = 0; i < list.size(); i++) {

			// A duplicate key maps to its last position; the add methods check containsKey, so
			// duplicates can only come from stored data.
			map.put(list.get(i).key, i);
		}

		return map;
	}

	// 设置播放模式并持久化，同时设置壁纸变更标记
	public final void setPlayMode(String mode) {

		// mode is stored as given; insertSong and removeSong act only on the three literal mode
		// strings.
		playMode = mode;

		SharedPreferences sp = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS);

		if (!sp.edit().putString("播放模式", playMode).commit()) {

			sp.edit().putString("播放模式", playMode).apply();
		}

		SharedPreferences wallpaperPrefs = context.getSharedPreferences("壁纸设置", Context.MODE_MULTI_PROCESS);

		// The flag is set even when the mode did not change.
		if (!wallpaperPrefs.edit().putBoolean("设置变更", true).commit()) {

			wallpaperPrefs.edit().putBoolean("设置变更", true).apply();
		}

		broadcastUpdate();
	}

	// 广播播放列表更新
	public final void broadcastUpdate() {
		// 以当前时间作为新版本号并持久化，随后发送广播供跨进程通知
		version = System.currentTimeMillis();

		// Persisting before sending means a receiver that reloads reads this same version into its
		// own field.
		boolean commitSuccess = context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).edit().putLong("版本", version).commit();

		if (!commitSuccess) {

			context.getSharedPreferences("播放列表", Context.MODE_MULTI_PROCESS).edit().putLong("版本", version).apply();
		}

		Intent intent = new Intent();

		intent.setAction("星咪播放列表更新");

		intent.putExtra("版本", version);

		// The intent carries only the action and version; receivers compare the version with their
		// own field and reload everything else from preferences.
		context.sendBroadcast(intent);
	}

}
