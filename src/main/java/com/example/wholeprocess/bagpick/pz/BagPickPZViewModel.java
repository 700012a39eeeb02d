/*
 * Keeps the current and the history PzMsgModel, plus a picked-media list, in LiveData so screens
 * can observe them across configuration changes. Each setter uses setValue, so it must be called
 * on the main thread.
 */
package com.example.wholeprocess.bagpick.pz;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.wholeprocess.bagpick.models.PzMsgModel;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class BagPickPZViewModel extends ViewModel {
    public MutableLiveData<PzMsgModel> currentMessageMutablLiveData = new MutableLiveData<>();
    public MutableLiveData<PzMsgModel> historyMessageMutablLiveData = new MutableLiveData<>();

    private MutableLiveData<List<LocalMedia>> picMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<PzMsgModel> getCurrentMessageMutablLiveData() {
        return currentMessageMutablLiveData;
    }

    public void setCurrentMessageMutablLiveData(PzMsgModel pzMsgModel) {
        this.currentMessageMutablLiveData.setValue(pzMsgModel);
    }

    public MutableLiveData<PzMsgModel> getHistoryMessageMutablLiveData() {
        return historyMessageMutablLiveData;
    }

    public void setHistoryMessageMutablLiveData(PzMsgModel pzMsgModel) {
        this.historyMessageMutablLiveData.setValue(pzMsgModel);
    }

    public MutableLiveData<List<LocalMedia>> getPicMutableLiveData() {
        return picMutableLiveData;
    }

    public void setPicMutableLiveData(List<LocalMedia> selectList) {
        this.picMutableLiveData.setValue(selectList);
    }

    /**
     * Appends in place without setValue, so observers are not notified. A mutable list must
     * already have been set, because getValue is null until then.
     */
    public void addPicMutableLiveData(LocalMedia media) {
        this.picMutableLiveData.getValue().add(media);
    }

}
