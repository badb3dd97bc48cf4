/*
 * Wraps the exam server's HTTP endpoints behind one shared client, and turns each reply into a
 * typed bean for the rest of the app. Most methods build an OkGo request that carries the token
 * from MyApplication. They adapt it into an RxJava Observable, pass it through
 * RxUtils.CheckSuccessFunction and parse the resulting String with the application-wide Gson
 * instance. A few "Syn" methods run the same requests blocking on the calling thread and parse the
 * raw body without that success step. downloadFile reports a file download through the
 * DownloadListener callbacks. The two uploadImage overloads send multipart POST requests, and the
 * list overload first downloads remote images and deletes the files after a successful upload.
 * State shared across calls lives outside this class: the token, the logged-in user bean and the
 * Gson instance.
 */
package com.draletia.buildingexam.api;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.draletia.buildingexam.MyApplication;
import com.draletia.buildingexam.base.BaseBean;
import com.draletia.buildingexam.bean.AdvertListBean;
import com.draletia.buildingexam.bean.CartListBean;
import com.draletia.buildingexam.bean.ChallengeListBean;
import com.draletia.buildingexam.bean.ChallengeSumResultBean;
import com.draletia.buildingexam.bean.ChapterExeListBean;
import com.draletia.buildingexam.bean.ChapterListBean;
import com.draletia.buildingexam.bean.ContactListBean;
import com.draletia.buildingexam.bean.GoodsListBean;
import com.draletia.buildingexam.bean.MyAddressBean;
import com.draletia.buildingexam.bean.MyAddressListBean;
import com.draletia.buildingexam.bean.NoticeListBean;
import com.draletia.buildingexam.bean.OrderItemBean;
import com.draletia.buildingexam.bean.OrderListBean;
import com.draletia.buildingexam.bean.ParamListBean;
import com.draletia.buildingexam.bean.PayStartBean;
import com.draletia.buildingexam.bean.PointListBean;
import com.draletia.buildingexam.bean.QuestionBean;
import com.draletia.buildingexam.bean.QuestionNoBean;
import com.draletia.buildingexam.bean.QuestionTypeListBean;
import com.draletia.buildingexam.bean.ResultBean;
import com.draletia.buildingexam.bean.ResultInfoBean;
import com.draletia.buildingexam.bean.SubjectBean;
import com.draletia.buildingexam.bean.UserBean;
import com.draletia.buildingexam.bean.VersionBean;
import com.draletia.buildingexam.utils.ImgDownloadUtils;
import com.draletia.buildingexam.utils.RxUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Suppresses Android lint's warning about ignored return values, which RxJava calls such as
 * flatMap would otherwise raise; the class-level annotation covers every method here.
 */
@SuppressLint("CheckResult")
public class Api {
    /**
     * Must stay volatile for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed instance.
     */
    private volatile static Api singleton;

    /**
     * Private so that getInstance is the only way to obtain an Api; the class keeps no
     * per-instance fields, so the single instance mostly serves as a common object, for example
     * the request tag in downFile.
     */
    private Api() {

    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free. The second
     * test inside the lock means that when two threads both pass the first test, only one creates
     * the instance and the other reuses it.
     */
    public static Api getInstance() {
        if (singleton == null) {
            synchronized (Api.class) {
                if (singleton == null) {
                    singleton = new Api();
                }
            }
        }
        return singleton;
    }

    /**
     * 下载文件
     *
     * @param url
     */
    public GetRequest<File> downFile(String url) {
        // Returns the request without sending it; the caller must call execute with its own
        // callback. Tagging with the singleton lets OkGo cancel all requests carrying that tag as
        // a group.
        return OkGo.<File>get(url)
                .tag(this);
    }

    /**
     * Downloads fullPath into the app's cache download folder under filename, or hands back a file
     * already there. The listener decides which of the two happens, then receives progress and the
     * final file or error. The network path completes later on OkGo's callback, while the reuse
     * path calls onSuccess before this method returns.
     */
    public void downloadFile(String fullPath, String filename, final DownloadListener listener) {
        // With a null listener the method does nothing at all: no folder is created and no request
        // is sent, because there would be nowhere to deliver the result.
        if (listener != null)
        {
            // The folder lives under the internal cache dir, so the system may clear it; a file
            // found there on one call can be gone on the next.
            String dir = MyApplication.getInstance().getCacheDir().getAbsolutePath() + "/download/";
            final File file = new File(dir);
            if (!file.exists()) {
                // mkdir creates only the last folder level and its result is ignored; this works
                // because the app cache dir itself normally exists already.
                file.mkdir();
            }
            // Defaults to downloading; only an existing file with the same name makes the
            // listener's isDownloadWhenExists decide. For example, a second call for "a.pdf" after
            // a finished first download skips the network when the listener returns false.
            boolean flag = true;
            File file1 = new File(file, filename);
            // The check is by name only, so a partly written or outdated file with that name still
            // counts as existing.
            if (file1.exists()) {
                flag = listener.isDownloadWhenExists();
            }
            if (flag) {
                // FileCallback is given the same folder and name checked above, so a completed
                // download is the file a later call will find and possibly reuse.
                OkGo.get(fullPath)//
                        .execute(new FileCallback(file.getAbsolutePath(), filename) {

                            @Override
                            public void onSuccess(Response<File> response) {
                                listener.onSuccess(response.body());
                            }

                            @Override
                            public void onError(Response<File> response) {
                                // Wraps the response's exception so the listener always receives
                                // an Exception, even when the underlying cause is a different
                                // Throwable type.
                                listener.onFailed(new Exception(response.getException()));
                            }

                            @Override
                            public void downloadProgress(Progress progress) {
                                // Progress is forwarded unchanged; the listener gets the OkGo
                                // Progress object with its byte counts.
                                listener.downloadProgress(progress);
                            }
                        });
            } else {
                // Reuse path: the existing file is delivered at once on the calling thread, with
                // no downloadProgress calls before it.
                listener.onSuccess(file1);
            }
        }
    }

    /**
     * Callback contract for downloadFile. isDownloadWhenExists is asked only when a file of that
     * name is present, before any network work. After that, exactly one of onSuccess or onFailed
     * is expected, with downloadProgress calls in between only on the network path.
     */
    public interface DownloadListener {
        void onSuccess(File file);

        void downloadProgress(Progress progress);

        void onFailed(Exception exception);

        boolean isDownloadWhenExists();
    }

    /**
     * 检测版本更新
     */
    public Observable<VersionBean> checkVersion() {
        // The shared pattern starts here: StringConvert reads the body as text, and
        // ObservableResponse turns the call into a cold Observable of Response<String>, so nothing
        // is sent until subscription. CheckSuccessFunction then yields the String that map parses.
        // No scheduler is set here; the subscriber chooses threads. This endpoint gets no token,
        // so it can be called before login.
        return OkGo.<String>get("http://exam-server.example:8080/App/VersionLoad.ashx")
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    // Gson leaves missing fields at their defaults. A body that cannot be parsed
                    // throws inside map, which RxJava turns into onError for the subscriber.
                    return MyApplication.getGlobalGson().fromJson(s, VersionBean.class);
                });
    }

    /**
     * 激活用户
     *
     * @param id
     * @param code
     */
    public Observable<BaseBean> activeUser(String id, String code) {
        // Sends the token together with the user id and activation code; the parsed BaseBean
        // carries whatever status the server returns.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserActive.ashx")
                .params("token", MyApplication.TOKEN)
                .params("id", id)
                .params("activeCode", code)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 留言栏
     *
     * @param params
     */
    public Observable<BaseBean> makeWords(Map<String, String> params) {
        // The token is added before the caller's map. The map's entries are copied in as extra
        // query parameters, so the caller controls every other field name.
        return OkGo.<String>get("http://exam-server.example:8080/App/OpinionEdit.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 上传图片，上传目录为 path/id
     *
     * @param imgFilePath
     * @param id
     * @param path
     */
    public Observable<ResultBean> uploadImage(String imgFilePath, String id, String path) {
        // subPath is built by string concatenation: path "avatar" and id "42" give "avatar/42",
        // and a null id becomes the text "null" in the path.
        PostRequest<String> request = OkGo.<String>post("http://exam-server.example:8080/App/FileUpload.ashx")
                .params("subPath", path + "/" + id)
                .params("token", MyApplication.TOKEN);
        // Adding a File parameter makes OkGo send a multipart body. This overload uses the field
        // name file1, while the list overload numbers its files from file0.
        request.params("file1", new File(imgFilePath));
        return request
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, ResultBean.class);
                });
    }

    /**
     * 用户登录
     *
     * @param loginCode 账号
     * @param psd       密码
     */
    public Observable<UserBean> login(String loginCode, String psd) {
        // Sends no token, only the two credential values; the returned UserBean is parsed from the
        // reply and is not stored by this method.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserLogin.ashx").params("loginCode", loginCode)
                .params("loginPwd", psd)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, UserBean.class);
                });
    }

    /**
     * 绑定用户登录
     *
     * @param params
     */
    public Observable<UserBean> bindUserLogin(Map<String, String> params) {
        // The caller's map supplies every parameter, and no token is added here.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserBind.ashx")
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, UserBean.class);
                });
    }

    /**
     * 用户注册
     *
     * @param params
     */
    public Observable<UserBean> register(HttpParams params) {
        // Same pipeline as the lambda-based methods, written as an anonymous Function; it sends
        // the caller's HttpParams with no token.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserRegister.ashx")
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map(new Function<String, UserBean>() {
                    @Override
                    public UserBean apply(String stringResponse) throws Exception {
                        return MyApplication.getGlobalGson().fromJson(stringResponse, UserBean.class);
                    }
                });
    }

    /**
     * 修改用户密码
     */
    public Observable<BaseBean> changePsd(Map<String, String> params) {
        // The token goes first and the caller's map supplies the old and new password fields under
        // whatever names it uses.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserChangePwd.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }


    /**
     * 忘记登录密码
     *
     * @param params
     */
    public Observable<BaseBean> findPsd(HttpParams params) {
        // Sends no token, only the caller's HttpParams.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserFindPwd.ashx")
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户id
     */
    public Observable<UserBean> reloadUser(String userId) {
        // Fetches a user by id without sending the token; the result goes through the same success
        // check and parse as the other methods.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserLoad.ashx")
                .params("id", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map(new Function<String, UserBean>() {
                    @Override
                    public UserBean apply(String stringResponse) throws Exception {
                        return MyApplication.getGlobalGson().fromJson(stringResponse, UserBean.class);
                    }
                });
    }

    /**
     * 用户编辑
     *
     * @param params
     */
    public Observable<BaseBean> editUser(Map<String, String> params) {
        // The token is added before the caller's map; the reply is read only as a BaseBean status,
        // not as an updated user.
        return OkGo.<String>get("http://exam-server.example:8080/App/UserEdit.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map(new Function<String, BaseBean>() {
                    @Override
                    public BaseBean apply(String stringResponse) throws Exception {
                        return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                    }
                });
    }

    /**
     * 发送验证码
     *
     * @param phoneNum
     */
    public Observable<BaseBean> getAuthCode(String phoneNum) {
        // The phone number is sent under the parameter name loginCode, the same name login uses
        // for the account, and no token is added.
        return OkGo.<String>get("http://exam-server.example:8080/App/AuthCodeSend.ashx")
                .params("loginCode", phoneNum)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 得到用户的应用列表
     *
     * @param userId
     */
    public Observable<SubjectBean> getSubjectList(String userId) {
        // Filters the subject list by userId; getSubjectListById calls the same URL with an id
        // parameter instead.
        return OkGo.<String>get("http://exam-server.example:8080/App/SubjectList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, SubjectBean.class);
                });
    }

    /**
     * 根据id得到应用
     *
     * @param subjectId
     */
    public Observable<SubjectBean> getSubjectListById(String subjectId) {
        // Same URL and result type as getSubjectList, but keyed by the subject's own id rather
        // than a user id.
        return OkGo.<String>get("http://exam-server.example:8080/App/SubjectList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("id", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, SubjectBean.class);
                });
    }

    /**
     * 设置答题结果
     *
     * @param userId
     * @param subjectId
     */
    public Observable<SubjectBean> finishSubjectTest(String userId, String subjectId) {
        // Reports the finished test for the user and subject, and parses the reply as a
        // SubjectBean rather than a plain status.
        return OkGo.<String>get("http://exam-server.example:8080/App/SubjectTestEdit.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("subjectId", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, SubjectBean.class);
                });
    }

    /**
     * 模拟考试
     */
    public Observable<QuestionBean> getImitateData(String subjectId) {
        // The user id is read from the global user bean when this method is called, not at
        // subscription. A null user bean or item therefore throws right here instead of reaching
        // onError.
        return OkGo.<String>get("http://exam-server.example:8080/App/LoadQuestions.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionBean.class);
                });
    }

    /**
     * 模拟考试
     */
    public Observable<QuestionBean> getImitateData(HttpParams httpParams) {
        // The token and current user id are added first, then the caller's HttpParams supply the
        // rest, such as the subject.
        return OkGo.<String>get("http://exam-server.example:8080/App/LoadQuestions.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params(httpParams)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionBean.class);
                });
    }

    /**
     * rate is passed through as a String, so any formatting of the score is the caller's job.
     */
    public Observable<BaseBean> commitResult(String userId, String subjectId, String rate) {
        return OkGo.<String>get("http://exam-server.example:8080/App/ResultEdit.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("subjectId", subjectId)
                .params("rate", rate)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 顺序练习
     *
     * @param subjectId
     * @param isNext
     * @param lastNo
     * @param type
     * @param chapterId 章节ID
     */
    public Observable<QuestionBean> orderExe(String subjectId, String isNext, String lastNo, int type, String chapterId) {
        // Adds chapterId on top of the other orderExe overload, so the server can narrow practice
        // to one chapter. As in getImitateData, the user id is read eagerly from the global user
        // bean.
        return OkGo.<String>get("http://exam-server.example:8080/App/LoadPractice.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("isNext", isNext)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params("lastNo", lastNo)
                .params("type", type)
                .params("chapterId", chapterId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionBean.class);
                });
    }

    /**
     * 顺序练习
     */
    public Observable<QuestionBean> orderExe(String subjectId, String isNext, String lastNo, int type) {
        // Same request as the five-argument overload minus chapterId; isNext and lastNo are passed
        // through as strings, with no check here.
        return OkGo.<String>get("http://exam-server.example:8080/App/LoadPractice.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params("isNext", isNext)
                .params("lastNo", lastNo)
                .params("type", type)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, QuestionBean.class);
                });
    }

    /**
     * 收藏题练习
     *
     * @param subjectId
     * @param isNext
     * @param lastNo
     * @param type
     */
    public Observable<QuestionBean> getCollectionList(String subjectId, String isNext, String lastNo, int type) {
        // Same request as orderExe without a chapter, plus collected=1, so the server is asked for
        // the collected questions only.
        return OkGo.<String>get("http://exam-server.example:8080/App/LoadPractice.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params("isNext", isNext)
                .params("lastNo", lastNo)
                .params("type", type)
                .params("collected", 1)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionBean.class);
                });
    }

    /**
     * 获取收藏题的题号列表
     *
     * @param subjectId
     * @param type
     */
    public Observable<QuestionNoBean> getCollectionNoList(String subjectId, int type) {
        // Unlike the getQuestionNoList overloads that take a boolean, this one sends no userId,
        // only the token, subject, type and collected=1.
        return OkGo.<String>get("http://exam-server.example:8080/App/QuestionNoList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("type", type)
                .params("collected", 1)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionNoBean.class);
                });
    }

    /**
     * 顺序练习(同步请求，请在别线程使用)
     *
     * @throws Exception
     */
    public QuestionBean orderExeSyn(String subjectId, String isNext, String lastNo, int type, String chapterId) throws Exception {
        // Blocks the calling thread on execute(), so it must not run on the main thread. No
        // success check is made, and this overload sends no userId, unlike the other two
        // orderExeSyn overloads.
        String json = OkGo.<String>get("http://exam-server.example:8080/App/LoadPractice.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("isNext", isNext)
                .params("lastNo", lastNo)
                .params("type", type)
                .params("chapterId", chapterId)
                .execute()
                .body()
                .string();
        // The raw body is parsed directly, so a server-side failure still comes back as a
        // QuestionBean; the caller must inspect its fields. Network and I/O failures surface as
        // thrown exceptions instead.
        return MyApplication.getGlobalGson().fromJson(json, QuestionBean.class);
    }


    /**
     * 顺序练习(同步请求，请在别线程使用)
     *
     * @throws Exception
     */
    public QuestionBean orderExeSyn(String subjectId, String isNext, String lastNo, int type, boolean isCollection) throws Exception {
        // Blocking variant that adds the user id and the collected flag. false sends the parameter
        // with an empty value rather than leaving it out, so the request always carries the same
        // parameter set.
        String json = OkGo.<String>get("http://exam-server.example:8080/App/LoadPractice.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params("subjectId", subjectId)
                .params("isNext", isNext)
                .params("lastNo", lastNo)
                .params("type", type)
                .params("collected", isCollection ? "1" : "")
                .execute()
                .body()
                .string();
        return MyApplication.getGlobalGson().fromJson(json, QuestionBean.class);
    }

    /**
     * 按章节顺序练习(同步请求，请在别线程使用)
     *
     * @throws Exception
     */
    public QuestionBean orderExeSyn(String subjectId, String isNext, String lastNo, int type
            , boolean isCollection, String chapterId) throws Exception {
        // Combines the chapter filter and the collected flag in one blocking request; as with the
        // other Syn methods, the reply is parsed without a success check.
        String json = OkGo.<String>get("http://exam-server.example:8080/App/LoadPractice.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params("subjectId", subjectId)
                .params("isNext", isNext)
                .params("lastNo", lastNo)
                .params("type", type)
                .params("chapterId", chapterId)
                .params("collected", isCollection ? "1" : "")
                .execute()
                .body()
                .string();
        return MyApplication.getGlobalGson().fromJson(json, QuestionBean.class);
    }


    /**
     * 查看每一章的题型和题数
     */
    public Observable<QuestionTypeListBean> getQuestionTypeList(HttpParams params) {
        // Uses the same URL as getChapterList but reads the reply as a QuestionTypeListBean; the
        // caller's HttpParams decide which chapter or subject is asked for.
        return OkGo.<String>get("http://exam-server.example:8080/App/ChapterList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionTypeListBean.class);
                });
    }

    /**
     * 得到顺序练习每题是否错误列表
     *
     * @param subjectId
     * @param type
     * @param chapterId
     */
    public Observable<QuestionNoBean> getQuestionNoList(String subjectId, int type, String chapterId) {
        // Sends the chapter filter but no userId or collected flag; compare with the four-argument
        // overload, which sends both.
        return OkGo.<String>get("http://exam-server.example:8080/App/QuestionNoList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("type", type)
                .params("chapterId", chapterId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionNoBean.class);
                });
    }

    /**
     * 得到顺序练习每题是否错误列表
     *
     * @param subjectId
     * @param type
     * @param isCollection
     */
    public Observable<QuestionNoBean> getQuestionNoList(String subjectId, int type, boolean isCollection) {
        // Adds the current user id, read eagerly from the global user bean, and the collected
        // flag. false is sent as an empty value.
        return OkGo.<String>get("http://exam-server.example:8080/App/QuestionNoList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("type", type)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params("collected", isCollection ? "1" : "")
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionNoBean.class);
                });
    }

    /**
     * TextUtils.isEmpty maps both null and "" to "", so chapterId is always sent: null gives an
     * empty value and "c1" is sent as "c1". The user id is read eagerly, as in the other overloads
     * that take a boolean.
     */
    public Observable<QuestionNoBean> getQuestionNoList(String subjectId, int type, boolean isCollection, String chapterId) {
        return OkGo.<String>get("http://exam-server.example:8080/App/QuestionNoList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("type", type)
                .params("chapterId", TextUtils.isEmpty(chapterId) ? "" : chapterId)
                .params("userId", MyApplication.getGlobalUserBean().item.id)
                .params("collected", isCollection ? "1" : "")
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionNoBean.class);
                });
    }

    /**
     * 得到顺序练习每题是否错误列表
     *
     * @param params
     */
    public Observable<QuestionNoBean> getQuestionNoList(HttpParams params) {
        // Only the token is fixed; every other filter comes from the caller's HttpParams.
        return OkGo.<String>get("http://exam-server.example:8080/App/QuestionNoList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionNoBean.class);
                });
    }

    /**
     * 获取当前用户的错题练习
     */
    public Observable<QuestionBean> getMyErrorQuestions(String userId, String subjectId) {
        // Takes the user id as an argument rather than reading the global user bean, so it does
        // not depend on a logged-in user being set.
        return OkGo.<String>get("http://exam-server.example:8080/App/LoadErrors.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("subjectId", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, QuestionBean.class);
                });
    }

    /**
     * 修改错题记录
     *
     * @param userId
     * @param questionId
     * @param type
     */
    public Observable<BaseBean> updateError(String userId, String questionId, String type) {
        // type is already a String, and the concatenation with "" only converts it to text again,
        // so the server sees the caller's value.
        return OkGo.<String>get("http://exam-server.example:8080/App/UpdateError.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("questionId", questionId)
                .params("type", "" + type)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 获取当前用户的考试结果
     *
     * @param userId
     * @param subjectId
     */
    public Observable<ResultInfoBean> loadResult(String userId, String subjectId) {
        // Loads the saved result for one user and subject as a ResultInfoBean.
        return OkGo.<String>get("http://exam-server.example:8080/App/LoadResult.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("subjectId", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, ResultInfoBean.class);
                });
    }

    /**
     * 得到广告列表
     *
     * @param id 应用ID
     */
    public Observable<AdvertListBean> getAdvertList(String id) {
        // The id argument is sent under the name subjectId.
        return OkGo.<String>get("http://exam-server.example:8080/App/AdvertList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", id)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, AdvertListBean.class);
                });
    }

    /**
     * 获取章节目录列表
     *
     * @param subjectId
     * @param type
     */
    public Observable<ChapterListBean> getChapterList(String subjectId, int type) {
        // Same request as getChapterListExe; only the bean the reply is parsed into differs.
        return OkGo.<String>get("http://exam-server.example:8080/App/ChapterList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("type", type)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, ChapterListBean.class);
                });
    }

    /**
     * 获取顺序练习的章节目录列表
     *
     * @param subjectId
     * @param type
     */
    public Observable<ChapterExeListBean> getChapterListExe(String subjectId, int type) {
        // Sends exactly the parameters getChapterList(String, int) sends, so both read one reply
        // shape through different bean classes; fields missing from ChapterExeListBean are ignored
        // by Gson.
        return OkGo.<String>get("http://exam-server.example:8080/App/ChapterList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .params("type", type)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, ChapterExeListBean.class);
                });
    }

    /**
     * 获取章节目录列表
     *
     * @param params
     */
    public Observable<ChapterListBean> getChapterList(HttpParams params) {
        // Lets the caller supply every filter; the token is added first.
        return OkGo.<String>get("http://exam-server.example:8080/App/ChapterList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, ChapterListBean.class);
                });
    }

    /**
     * 得到商品列表
     *
     * @param type      商品类别
     * @param subjectId
     */
    public Observable<GoodsListBean> getGoodsList(int type, String subjectId) {
        // type and subjectId filter the goods list; the full GoodsListBean is returned.
        return OkGo.<String>get("http://exam-server.example:8080/App/GoodsList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("type", type)
                .params("subjectId", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, GoodsListBean.class);
                });
    }

    /**
     * 判断购买与否
     */
    public Observable<Boolean> isBuyIt(String userId, String goodsId) {
        // Reuses the goods list URL with userId and a goods id, and reduces the reply to a yes or
        // no.
        return OkGo.<String>get("http://exam-server.example:8080/App/GoodsList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("id", goodsId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    // The second map yields true only when the list is non-null and has at least
                    // one entry. For example, one entry gives true, and an empty or missing list
                    // gives false.
                    return MyApplication.getGlobalGson().fromJson(stringResponse, GoodsListBean.class);
                })
                .map(goodsListBean -> goodsListBean.list != null && goodsListBean.list.size() != 0);
    }

    /**
     * 得到商品列表
     *
     * @param params
     */
    public Observable<GoodsListBean> getGoodsList(HttpParams params) {
        // HttpParams variant of the goods list; the token is added before the caller's values.
        return OkGo.<String>get("http://exam-server.example:8080/App/GoodsList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, GoodsListBean.class);
                });
    }

    /**
     * 根据id查找商品
     *
     * @param id
     */
    public Observable<BaseBean> loadGoodsById(String id) {
        // Parsed only as a BaseBean, so any goods fields in the reply are not mapped to a typed
        // object here.
        return OkGo.<String>get("http://exam-server.example:8080/App/GoodsLoad.ashx")
                .params("token", MyApplication.TOKEN)
                .params("id", id)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 得到用户地址列表
     *
     * @param userId 用户id
     */
    public Observable<MyAddressListBean> loadAddress(String userId) {
        // Returns the user's whole address list; loadDefaultAddress sends the same request and
        // picks one entry from it.
        return OkGo.<String>get("http://exam-server.example:8080/App/AddressLoad.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, MyAddressListBean.class);
                });
    }

    /**
     * 加载默认地址，没有默认地址时返回 isTest 为 true 的空地址
     *
     * @param userId
     */
    public Observable<MyAddressBean> loadDefaultAddress(String userId) {
        // Same request as loadAddress. The selection happens inside map, so the subscriber
        // receives a single MyAddressBean and never an empty result.
        return OkGo.<String>get("http://exam-server.example:8080/App/AddressLoad.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    // A reply whose list is null makes iterator() throw a NullPointerException,
                    // which RxJava delivers as onError.
                    MyAddressListBean myAddressListBean = MyApplication.getGlobalGson().fromJson(stringResponse, MyAddressListBean.class);
                    Iterator<MyAddressBean> iterator = myAddressListBean.list.iterator();
                    MyAddressBean addressBean;
                    // The first address with isDefault set wins. For three addresses where the
                    // second and third are both flagged, the second is returned.
                    while (iterator.hasNext()) {
                        addressBean = iterator.next();
                        if (addressBean.isDefault) {
                            return addressBean;
                        }
                    }
                    // When no address is flagged, a fresh MyAddressBean with isTest set stands for
                    // "no default". Callers test isTest rather than null.
                    addressBean = new MyAddressBean();
                    addressBean.isTest = true;
                    return addressBean;
                });
    }

    /**
     * 修改用户地址
     *
     * @param params
     */
    public Observable<BaseBean> updateAddress(Map<String, String> params) {
        // The token is added before the caller's address fields.
        return OkGo.<String>get("http://exam-server.example:8080/App/AddressUpdate.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 删除地址
     *
     * @param addressId 地址ID
     */
    public Observable<BaseBean> delAddress(String addressId) {
        // Deletes by address id only; no user id is sent.
        return OkGo.<String>get("http://exam-server.example:8080/App/AddressDelete.ashx")
                .params("token", MyApplication.TOKEN)
                .params("id", addressId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 得到用户购物车商品列表
     *
     * @param userId 用户id
     */
    public Observable<CartListBean> loadCards(String userId) {
        // Returns the cart contents for the given user as a CartListBean.
        return OkGo.<String>get("http://exam-server.example:8080/App/CartLoad.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, CartListBean.class);
                });
    }

    /**
     * 添加到购物车
     *
     * @param userId  用户id
     * @param goodsId 商品id
     */
    public Observable<BaseBean> addCart(String userId, String goodsId) {
        // Sends one goods id per call; the reply is read as a BaseBean status.
        return OkGo.<String>get("http://exam-server.example:8080/App/CartAdd.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("goodsId", goodsId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 得到购物车商品总数
     *
     * @param userId 用户id
     */
    public Observable<BaseBean> getCartCount(String userId) {
        // The count comes back inside a BaseBean; which field holds it is defined by BaseBean and
        // the server reply.
        return OkGo.<String>get("http://exam-server.example:8080/App/CartCount.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 更新购物车商品
     */
    public Observable<BaseBean> updateCart(HttpParams params) {
        // The caller's HttpParams decide what the update does; delCartSyn sends to the same URL.
        return OkGo.<String>get("http://exam-server.example:8080/App/CartUpdate.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * Blocking request to the same URL as updateCart, so it must run off the main thread. The body
     * is parsed without a success check, so the caller must read the returned BaseBean's status
     * itself.
     */
    public BaseBean delCartSyn(HttpParams params) throws IOException {
        String json = OkGo.<String>get("http://exam-server.example:8080/App/CartUpdate.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .execute()
                .body().string();
        return MyApplication.getGlobalGson().fromJson(json, BaseBean.class);
    }

    /**
     * 得到用户订单列表
     */
    public Observable<OrderListBean> getOrderList(Map<String, String> params) {
        // The token is added before the caller's filter map, for example paging or order-state
        // fields.
        return OkGo.<String>get("http://exam-server.example:8080/App/OrderList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, OrderListBean.class);
                });
    }

    /**
     * 生成订单
     *
     * @param params
     */
    public Observable<OrderItemBean> newOrder(Map<String, String> params) {
        // The reply is parsed as an OrderItemBean, so the caller gets the created order's data,
        // not just a status.
        return OkGo.<String>get("http://exam-server.example:8080/App/OrderNew.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, OrderItemBean.class);
                });
    }

    /**
     * 取消订单
     *
     * @param orderId
     * @param userId
     */
    public Observable<BaseBean> cancelOrder(String orderId, String userId) {
        // Sends both the order id and the user id along with the token.
        return OkGo.<String>get("http://exam-server.example:8080/App/OrderCancel.ashx")
                .params("token", MyApplication.TOKEN)
                .params("orderId", orderId)
                .params("userId", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 完成订单
     *
     * @param orderId
     * @param userId
     */
    public Observable<BaseBean> confirmOrder(String orderId, String userId) {
        // Same parameters as cancelOrder.
        return OkGo.<String>get("http://exam-server.example:8080/App/OrderConfirm.ashx")
                .params("token", MyApplication.TOKEN)
                .params("orderId", orderId)
                .params("userId", userId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 获取各种订单数量
     */
    public Observable<BaseBean> getOrderCount() {
        // Sends only the token, so the server resolves the user from it; the counts come back in a
        // BaseBean.
        return OkGo.<String>get("http://exam-server.example:8080/App/OrdersCount.ashx")
                .params("token", MyApplication.TOKEN)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 得到积分金额记录
     */
    public Observable<BaseBean> getMoneyList() {
        // No filters beyond the token; getMoneyListUrl calls the same URL with caller parameters.
        return OkGo.<String>get("http://exam-server.example:8080/App/MoneyList.ashx")
                .params("token", MyApplication.TOKEN)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 转让金额
     */
    public Observable<BaseBean> withdrawMoney() {
        // Sends only the token; the overload taking a map adds caller fields to the same request.
        return OkGo.<String>get("http://exam-server.example:8080/App/MoneyWithdraw.ashx")
                .params("token", MyApplication.TOKEN)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String stringResponse) -> {
                    return MyApplication.getGlobalGson().fromJson(stringResponse, BaseBean.class);
                });
    }

    /**
     * 开始支付
     *
     * @param params
     */
    public Observable<PayStartBean> payStart(Map<String, String> params) {
        // The token is added before the caller's payment fields; the PayStartBean result holds
        // whatever the server returns to start payment.
        return OkGo.<String>get("http://exam-server.example:8080/App/PayStart.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, PayStartBean.class);
                });
    }

    /**
     * 得到系统参数列表
     */
    public Observable<ParamListBean> getParamsList() {
        // Asynchronous form of getParamsListSyn, with the usual success check and parse.
        return OkGo.<String>get("http://exam-server.example:8080/App/ParamList.ashx")
                .params("token", MyApplication.TOKEN)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, ParamListBean.class);
                });
    }

    /**
     * Blocking fetch of the parameter list, so it must run off the main thread. Unlike the other
     * Syn methods, it checks the success flag itself and turns a failure into an Exception
     * carrying the server message.
     */
    public ParamListBean getParamsListSyn() throws Exception {
        String json = OkGo.<String>get("http://exam-server.example:8080/App/ParamList.ashx")
                .params("token", MyApplication.TOKEN)
                .converter(new StringConvert())
                .execute()
                .body()
                .string();
        ParamListBean paramListBean = MyApplication.getGlobalGson().fromJson(json, ParamListBean.class);
        // A reply with success false stops here with the server's message as the exception text; a
        // body that parses to null would instead throw a NullPointerException on this line.
        if (!paramListBean.success)
            throw new Exception(paramListBean.message);
        // The same JSON is parsed a second time, so the returned object is a new instance equal in
        // content to the one just checked.
        return MyApplication.getGlobalGson().fromJson(json, ParamListBean.class);
    }

    /**
     * 得到积分记录
     */
    public Observable<PointListBean> getPointList(Map<String, String> params) {
        // The token is added before the caller's filter map.
        return OkGo.<String>get("http://exam-server.example:8080/App/PointList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, PointListBean.class);
                });
    }

    /**
     * 积分兑换
     *
     * @param userId
     * @param goodsId
     */
    public Observable<BaseBean> exchangePoint(String userId, String goodsId) {
        // Exchanges points for one goods id for the given user; the result is a BaseBean status.
        return OkGo.<String>get("http://exam-server.example:8080/App/PointExchange.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("goodsId", goodsId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, BaseBean.class);
                });
    }

    /**
     * 转让金额
     */
    public Observable<BaseBean> withdrawMoney(Map<String, String> params) {
        // Same URL as the no-argument withdrawMoney, with the caller's fields added after the
        // token.
        return OkGo.<String>get("http://exam-server.example:8080/App/MoneyWithdraw.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, BaseBean.class);
                });
    }

    /**
     * Same URL as getMoneyList, with the caller's filter map added after the token.
     */
    public Observable<BaseBean> getMoneyListUrl(Map<String, String> params) {
        return OkGo.<String>get("http://exam-server.example:8080/App/MoneyList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, BaseBean.class);
                });
    }

    /**
     * The token is added before the caller's HttpParams; the reply is parsed as a
     * ChallengeListBean.
     */
    public Observable<ChallengeListBean> getChallengeList(HttpParams params) {
        return OkGo.<String>get("http://exam-server.example:8080/App/ChallengeList.ashx")
                .params("token", MyApplication.TOKEN)
                .params(params)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, ChallengeListBean.class);
                });
    }

    /**
     * Fetches summary figures for one user and subject as a ChallengeSumResultBean.
     */
    public Observable<ChallengeSumResultBean> getChallengeSum(String userId, String subjectId) {
        return OkGo.<String>get("http://exam-server.example:8080/App/ChallengeSum.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("subjectId", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, ChallengeSumResultBean.class);
                });
    }

    /**
     * 编辑成绩
     *
     * @param id
     * @param userId
     * @param subjectId
     * @param num
     */
    public Observable<BaseBean> editChallenge(String id, String userId, String subjectId, String num) {
        // Sends the record id, user, subject and num as given; num is a String, so any formatting
        // is the caller's job.
        return OkGo.<String>get("http://exam-server.example:8080/App/ChallengeEdit.ashx")
                .params("token", MyApplication.TOKEN)
                .params("id", id)
                .params("userId", userId)
                .params("subjectId", subjectId)
                .params("num", num)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, BaseBean.class);
                });
    }

    /**
     * 收藏题
     *
     * @param userId
     * @param questionId
     * @param isCollect
     */
    public Observable<BaseBean> collectQuestion(String userId, String questionId, boolean isCollect) {
        // The boolean is sent as state 1 for collect and 0 for uncollect; one endpoint serves both
        // directions.
        return OkGo.<String>get("http://exam-server.example:8080/App/QuestionCollect.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("questionId", questionId)
                .params("state", isCollect ? 1 : 0)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, BaseBean.class);
                });
    }

    /**
     * 题库纠错
     *
     * @param userId
     * @param questionId
     * @param correction
     */
    public Observable<BaseBean> reportQuestion(String userId, String questionId, String correction) {
        // The UUID is made once, when this method is called. Resubscribing to the returned
        // Observable resends the same id, while a second call to the method sends a new one.
        return OkGo.<String>get("http://exam-server.example:8080/App/QuestionCorrect.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("questionId", questionId)
                .params("correction", correction)
                .params("id", UUID.randomUUID().toString())
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, BaseBean.class);
                });
    }

    /**
     * 得到通告列表
     */
    public Observable<NoticeListBean> getNoticeList(String subjectId) {
        // Fetches notices for one subject.
        return OkGo.<String>get("http://exam-server.example:8080/App/NoticeList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, NoticeListBean.class);
                });
    }

    /**
     * 得到联系人列表
     */
    public Observable<ContactListBean> getContactList(String subjectId) {
        // Fetches contacts for one subject.
        return OkGo.<String>get("http://exam-server.example:8080/App/ContactList.ashx")
                .params("token", MyApplication.TOKEN)
                .params("subjectId", subjectId)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, ContactListBean.class);
                });
    }

    /**
     * 激活应用
     *
     * @param userId
     * @param subjectId
     * @param code
     */
    public Observable<BaseBean> activeSubject(String userId, String subjectId, String code) {
        // Sends the user, subject and code together; the reply is a BaseBean status.
        return OkGo.<String>get("http://exam-server.example:8080/App/SubjectActive.ashx")
                .params("token", MyApplication.TOKEN)
                .params("userId", userId)
                .params("subjectId", subjectId)
                .params("code", code)
                .converter(new StringConvert())
                .adapt(new ObservableResponse<String>())
                .flatMap(new RxUtils.CheckSuccessFunction())
                .map((String s) -> {
                    return MyApplication.getGlobalGson().fromJson(s, BaseBean.class);
                });
    }

    /**
     * 上传多张图片，上传目录为 path/id；
     * 网络图片先下载到缓存目录，上传成功后删除所有上传的文件
     */
    @SuppressLint("CheckResult")
    public Observable<ResultBean> uploadImage(List<String> filePaths, String id, String path) {
        // The request and its subPath are built once per call. The files are attached later,
        // inside the chain, after remote images have been downloaded.
        PostRequest<String> request = OkGo.<String>post("http://exam-server.example:8080/App/FileUpload.ashx")
                .params("subPath", path + "/" + id)
                .params("token", MyApplication.TOKEN);
        // observeOn(Schedulers.io()) moves the following map, including the blocking image
        // downloads, onto the IO scheduler, whatever thread subscribes.
        return Observable.just(filePaths)
                .observeOn(Schedulers.io())
                .map(new Function<List<String>, List<File>>() {
                    // Reassigned on every apply, so each run starts with an empty list.
                    List<File> files;

                    @Override
                    public List<File> apply(List<String> strings) throws Exception {
                        files = new ArrayList<>();
                        // Iterates the captured filePaths rather than the strings argument; both
                        // are the same list, passed in through just.
                        for (String filePath : filePaths) {
                            // Any path containing "http" anywhere counts as remote and is
                            // downloaded; every other path is opened as a local file. An empty
                            // filePaths list yields no files and sends the request with no file
                            // fields.
                            if (filePath.contains("http")) {
                                // getExternalCacheDir can return null when external storage is
                                // unavailable. The resulting exception, like a failed download,
                                // ends the chain with onError before any upload.
                                files.add(ImgDownloadUtils.download(filePath, MyApplication.getInstance().getExternalCacheDir().getPath()));
                            } else {
                                files.add(new File(filePath));
                            }
                        }
                        return files;
                    }
                })
                .flatMap(files -> {
                    // Field names are numbered from zero: two files give file0 and file1.
                    try {
                        for (int i = 0; i < files.size(); i++) {
                            request.params("file" + i, files.get(i));
                        }
                    } catch (Exception e) {
                        // An exception while attaching files is only printed, and the request is
                        // still sent with whatever files were attached before it.
                        e.printStackTrace();
                    }
                    return request
                            .converter(new StringConvert())
                            .adapt(new ObservableResponse<String>())
                            .flatMap(new RxUtils.CheckSuccessFunction())
                            .map((String stringResponse) -> {
                                // Runs only after the success check yields a body, so files stay
                                // on disk when the upload fails. Every file in the list that still
                                // exists is deleted, including local files given by path, not only
                                // the downloaded copies.
                                for (File file :
                                        files) {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                // Parsed after the deletions, so a parse error here still leaves
                                // the files already removed.
                                return MyApplication.getGlobalGson().fromJson(stringResponse, ResultBean.class);
                            });
                });
    }
}
