/*
 * Holds one book's catalogue data together with per-user local state such as download position,
 * read progress and last page, and lets it cross component or process boundaries as a Parcelable.
 * writeToParcel and readFromParcel move all 26 fields in one fixed order, and CREATOR rebuilds an
 * instance through the private Parcel constructor, which only calls readFromParcel. The two long
 * constructors differ only in whether id is set, while the no-argument constructor plus setters is
 * the other way to fill an instance.
 */
package com.lanvero.taobao.bookstore.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvero.taobao.bookstore.activity.basic.TaobaoDataBean;

/**
 * Comment:书籍实体类
 */
public class Book extends TaobaoDataBean implements Parcelable {

    /**
     * Only matters if an instance goes through Java serialization; the Parcel path below neither
     * writes nor reads it.
     */
    private static final long serialVersionUID = -7060210644670464481L;

    /**
     * Left at 0 by the second constructor and by the no-argument one, and written first into the
     * parcel.
     */
    private int id;
    private String fileName;// 图书的文件名
    private String downloadUrl;
    private String suffix;
    private long itemId;
    /**
     * Kept as a String exactly as given; this class applies no parsing or format to it.
     */
    private String readProgerss;
    /**
     * Also a plain String; no date format is checked or applied here.
     */
    private String lastReadTime;
    private long docPages;
    private long lastPage;
    private int probationType;
    private long downloadPosition;
    private int localStatus;
    private String taobaoUserName;
    private String title;
    private String author;
    private long size;
    private String description;
    private long favorite;
    private String fileType;
    private long leafCateId;
    private String leafCateName;
    private String picUrl;
    private String price;
    private String publishDate;
    private String publisher;
    private long serial;

    /**
     * Sets every field including id. favorite and leafCateId arrive boxed and are unboxed into
     * long fields, so passing null for either of them throws NullPointerException before the
     * object is finished.
     */
    public Book(int id, long itemId, long docPages, long lastPage,
                String taobaoUserName, String readProgerss,
                long downloadPosition, int localStatus, String fileName,
                String lastReadTime, int probationType, long serial,
                String title, String author, long size, String description,
                Long favorite, String fileType, Long leafCateId,
                String leafCateName, String picUrl, String price,
                String publishDate, String publisher, String suffix,
                String downloadUrl) {
        super();
        this.id = id;
        this.itemId = itemId;
        this.docPages = docPages;
        this.lastPage = lastPage;
        this.taobaoUserName = taobaoUserName;
        this.readProgerss = readProgerss;
        this.downloadPosition = downloadPosition;
        this.localStatus = localStatus;
        this.fileName = fileName;
        this.lastReadTime = lastReadTime;
        this.probationType = probationType;
        this.serial = serial;
        this.title = title;
        this.author = author;
        this.size = size;
        this.description = description;
        this.favorite = favorite;
        this.fileType = fileType;
        this.leafCateId = leafCateId;
        this.leafCateName = leafCateName;
        this.picUrl = picUrl;
        this.price = price;
        this.publishDate = publishDate;
        this.publisher = publisher;
        this.suffix = suffix;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Same as the constructor above but without id, so id stays 0 until setId is called; the same
     * null rule for the boxed favorite and leafCateId applies.
     */
    public Book(long itemId, long docPages, long lastPage,
                String taobaoUserName, String readProgerss,
                long downloadPosition, int localStatus, String fileName,
                String lastReadTime, int probationType, long serial,
                String title, String author, long size, String description,
                Long favorite, String fileType, Long leafCateId,
                String leafCateName, String picUrl, String price,
                String publishDate, String publisher, String suffix,
                String downloadUrl) {
        super();

        this.itemId = itemId;
        this.docPages = docPages;
        this.lastPage = lastPage;
        this.taobaoUserName = taobaoUserName;
        this.readProgerss = readProgerss;
        this.downloadPosition = downloadPosition;
        this.localStatus = localStatus;
        this.fileName = fileName;
        this.lastReadTime = lastReadTime;
        this.probationType = probationType;
        this.serial = serial;
        this.title = title;
        this.author = author;
        this.size = size;
        this.description = description;
        this.favorite = favorite;
        this.fileType = fileType;
        this.leafCateId = leafCateId;
        this.leafCateName = leafCateName;
        this.picUrl = picUrl;
        this.price = price;
        this.publishDate = publishDate;
        this.publisher = publisher;
        this.suffix = suffix;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returning 0 tells Parcel that no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match readFromParcel exactly, field by field and type by type; inserting
     * or moving one write shifts every later read and garbles the rebuilt object. Null strings go
     * in as Parcel's null marker and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(itemId);
        dest.writeLong(docPages);
        dest.writeLong(lastPage);
        dest.writeString(taobaoUserName);
        dest.writeString(readProgerss);
        dest.writeLong(downloadPosition);
        dest.writeInt(localStatus);
        dest.writeString(fileName);
        dest.writeString(lastReadTime);
        dest.writeInt(probationType);
        dest.writeLong(serial);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeLong(size);
        dest.writeString(description);
        // favorite is a primitive long here, so the null problem exists only in the constructors,
        // not in parceling.
        dest.writeLong(favorite);
        dest.writeString(fileType);
        dest.writeLong(leafCateId);
        dest.writeString(leafCateName);
        dest.writeString(picUrl);
        dest.writeString(price);
        dest.writeString(publishDate);
        dest.writeString(publisher);
        dest.writeString(suffix);
        dest.writeString(downloadUrl);
    }

    /**
     * Android looks up this static field by name when unparcelling a Book; without it a Book put
     * in an Intent or Bundle cannot be read back.
     */
    public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel source) {
            return new Book(source);
        }

        @Override
        public Book[] newArray(int size) {
            // Used by Parcel when it needs a typed array; every slot starts as null.
            return new Book[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getDocPages() {
        return docPages;
    }

    public void setDocPages(long docPages) {
        this.docPages = docPages;
    }

    public long getLastPage() {
        return lastPage;
    }

    public void setLastPage(long lastPage) {
        this.lastPage = lastPage;
    }

    public String getTaobaoUserName() {
        return taobaoUserName;
    }

    public void setTaobaoUserName(String taobaoUserName) {
        this.taobaoUserName = taobaoUserName;
    }

    public String getReadProgerss() {
        return readProgerss;
    }

    public void setReadProgerss(String readProgerss) {
        this.readProgerss = readProgerss;
    }

    public long getDownloadPosition() {
        return downloadPosition;
    }

    public void setDownloadPosition(long downloadPosition) {
        this.downloadPosition = downloadPosition;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(String lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public int getProbationType() {
        return probationType;
    }

    public void setProbationType(int probationType) {
        this.probationType = probationType;
    }

    public long getSerial() {
        return serial;
    }

    public void setSerial(long serial) {
        this.serial = serial;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFavorite() {
        return favorite;
    }

    public void setFavorite(long favorite) {
        this.favorite = favorite;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getLeafCateId() {
        return leafCateId;
    }

    public void setLeafCateId(long leafCateId) {
        this.leafCateId = leafCateId;
    }

    public String getLeafCateName() {
        return leafCateName;
    }

    public void setLeafCateName(String leafCateName) {
        this.leafCateName = leafCateName;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Leaves every field at its default, 0 or null, for filling through the setters.
     */
    public Book() {
        super();
    }

    /**
     * Called only by CREATOR; all state comes from readFromParcel, so the two cannot drift apart.
     */
    private Book(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public, so it can also refresh an existing Book in place. It reads the 26 values in
     * writeToParcel's order, for example id as an int first, then itemId, docPages and lastPage as
     * longs; reading an int where a long was written would misalign every value after it.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        itemId = in.readLong();
        docPages = in.readLong();
        lastPage = in.readLong();
        taobaoUserName = in.readString();
        readProgerss = in.readString();
        downloadPosition = in.readLong();
        localStatus = in.readInt();
        fileName = in.readString();
        lastReadTime = in.readString();
        probationType = in.readInt();
        serial = in.readLong();
        title = in.readString();
        author = in.readString();
        size = in.readLong();
        description = in.readString();
        favorite = in.readLong();
        fileType = in.readString();
        leafCateId = in.readLong();
        leafCateName = in.readString();
        picUrl = in.readString();
        price = in.readString();
        publishDate = in.readString();
        publisher = in.readString();
        suffix = in.readString();
        downloadUrl = in.readString();

    }

}
