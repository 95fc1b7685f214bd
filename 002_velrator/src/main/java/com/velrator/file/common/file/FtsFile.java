/*
 * Manages one file being transferred, in one of two directions. It works with the real file, a
 * temp file that takes written data, a ".dcfscfg" properties file that records resume state, and a
 * ".dcfslock" file used for locking across processes. To send, call openForRead, then
 * read(FileMsgBean) once per piece; each raw piece goes into md5Alg, and on the last piece the
 * digest is put on the bean. To receive, call openForWrite, which cuts the temp file back to the
 * resume point; each write adds bytes and updates md5Alg, and finish checks the digest and renames
 * the temp file onto the real name. All methods share filePosition, md5Alg, the cached fileMd5 and
 * the open handles that close() releases.
 */
package com.velrator.file.common.file;

import com.velrator.file.common.compress.CompressFactory;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.helper.CapabilityDebugHelper;
import com.velrator.file.common.helper.FileMd5Helper;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.file.common.scrt.Md5Alg;
import com.velrator.file.common.scrt.ScrtUtil;
import com.velrator.file.common.socket.FtpConnector;
import com.velrator.file.common.utils.FileUtil;
import com.velrator.file.common.utils.PropertiesTool;
import com.velrator.system.logging.LoggerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 传输文件对象类
 * 
 */
public class FtsFile {

    /**
     * Keys for the resume entries that saveFileProperties writes and loadFileProperties reads
     * back. The MD5 entry is stored through ScrtUtil.encryptEsb and read back through decryptEsb.
     */
    public static final String MD_5_PROP_NAME = "ClientFileMd5";
    
    public static final String LOCAL_FILE_PROP_NAME = "localFile";
    
    public static final String LOCAL_FILE_M_TIME_PROP_NAME = "localFileMTime";
    
    public static final String TMP_FILE_PROP_NAME = "tmpfile";
    
    public static final String ADDR_PROP_NAME = "addr";
    
    public static final String POSITION_PROP_NAME = "position";
    
    public static final String FILE_SIZE_PROP_NAME = "fileSize";
    
    public static final String FILE_VERSION_PROP_NAME = "fileVersion";
    
    public static final String OPT_TYPE_PROP_NAME = "optType";
        
    // 对象锁，保证多线程文件访问唯一
    protected final Object lock = new Object();

    /** 对象加锁文件 **/
    protected FileLock fileLock;

    /** 对象锁文件 **/
    protected File lockFile;

    /**
     * Handle on the lock file. lock() keeps it open only while a valid lock is held, because
     * closing the file would drop the lock; unlock() closes it.
     */
    protected RandomAccessFile lockFileRaf;

    /**
     * Stays -1 unless a constructor with a type argument sets it. finish() compares it with SERVER
     * to decide whether to save the properties before closing.
     */
    protected int type = -1;

    /**
     * Of these constants, this class only tests SERVER, in finish().
     */
    public static final int SERVER = 1;
    public static final int CLIENT = 2;

    public static final int MOUNT = 3;

    private String fileName; // 文件名
    /**
     * Base path for the temp, config and lock file names, which are all formed by adding a suffix
     * to it.
     */
    private String realFileName; // 真实文件名
    private String tmpFileName; // 临时文件名
    private String cfgFileName; // 配置文件名

    /**
     * setFileProperties writes this as "version". When it is 0, the current time in milliseconds
     * is written instead.
     */
    protected long fileVersion; // 文件版本号

    /** 文件配置信息 */
    private Properties fileProperties = new Properties();

    private File file; // 真实文件
    private File tmpFile; // 临时文件
    private File cfgFile; // 配置文件
    /**
     * Built by fileBakup_rnm from rnmFileName, which only the three-argument constructor sets.
     */
    protected File rnmFile; // 重命名文件
    protected File cfgRnmFile;
    protected String rnmFileName;// 重命名文名
    protected String cfgRnmFileName;

    /**
     * Running digest over the bytes read or written, in file order. reMd5ForRead and reMd5ForWrite
     * rebuild it from the file's prefix when a transfer resumes partway.
     */
    private Md5Alg md5Alg = new Md5Alg();

    /**
     * Null, or empty in some checks, means the digest is not final yet. The read paths keep
     * updating md5Alg only while this holds.
     */
    private String fileMd5; // 文件MD5值

    protected boolean isRemoteFile = false; // 获取远程文件
    protected FtpConnector remoteConnect; // 远程文件句柄

    /**
     * reader is opened by openForRead and tmpWriter by openForWrite. close() closes both and sets
     * them to null.
     */
    private RandomAccessFile reader; // 文件读文件句柄
    private RandomAccessFile tmpWriter; // 文件写文件句柄
    /**
     * Opened read-write by both openFor* methods. saveFileProperties and finish need it to be
     * open.
     */
    private RandomAccessFile cfgRaf; // 配置文件句柄

    private long fileSize; // 文件大小
    /**
     * Byte offset of the next read or write. read(FileMsgBean) compares it with the offset of the
     * requested piece.
     */
    private long filePosition = 0; // 当前文件指针偏移量

    /**
     * Used as a connection tag in each log line and FtpException, and saved under "nano".
     */
    private long nano; // 连接号

    private String flowNo; // 流水号

    /**
     * Set only by checkMd5. finish() throws unless it is true.
     */
    protected boolean md5Valid; // md5校验状态

    /**
     * The prop* fields mirror the config file entries. loadFileProperties fills them, and
     * saveFileProperties writes most of them back.
     */
    private String propMd5; // md5,对端server的md5
    
    private String propLocalFile; // 对端server的本地文件
    
    private long propLocalFileMTime; // 对端server的本地文件最后更新时间
    
    private String propTmpFile; // 对端server的临时文件
    
    private String propAddr; // 对端server地址
    
    /**
     * Filled only by loadFileProperties, which then copies it into filePosition.
     * saveFileProperties writes filePosition under this key, not this field.
     */
    private long propPosition; // 文件读写偏移量
    
    private long propFileSize; // 对端server的文件大小
    
    private long propFileVersion; // 对端Server的文件版本
    
    private String propOptType;// 当前传输的操作类型

    /**
     * @param fileName 文件名
     * @throws FtpException
     * 
     */

    public FtsFile(String fileName) throws FtpException {
        // The temp name here has no nanoTime part, so every instance built with this constructor
        // for one path uses the same ".dcfstmp" file. type stays -1 and fileSize stays 0.
        this.fileName = fileName;
        this.realFileName = fileName;

        file = new File(realFileName);
        // 临时文件命名规则：文件名+.dcfstmp
        tmpFileName = realFileName + ".dcfstmp";
        tmpFile = new File(tmpFileName);

        // File Transmission Configuration 文件传输配置
        // 配置文件命名规则：源文件+.dcfscfg
        cfgFileName = realFileName + ".dcfscfg";
        cfgFile = new File(cfgFileName);
    }

    public FtsFile(String realFileName, int type) throws FtpException {
        CapabilityDebugHelper.markCurrTime("newEsbFileBegin");
        this.type = type;
        this.realFileName = realFileName;

        file = new File(realFileName);
        // File.length() gives 0 for a missing file, so a file that is yet to be received starts
        // with fileSize 0.
        fileSize = file.length();
        // 临时文件命名规则：真实文件名 + 纳秒 +.dcfstmp
        tmpFileName = realFileName + "." + System.nanoTime() + ".dcfstmp";
        tmpFile = new File(tmpFileName);

        // File Transmission Configuration 文件传输配置
        // 配置文件命名规则：真实文件名+.dcfscfg
        cfgFileName = realFileName + ".dcfscfg";
        cfgFile = new File(cfgFileName);
        CapabilityDebugHelper.markCurrTime("newEsbFileEnd");
    }

    public FtsFile(String realFileName, String clientName, int type)
            throws FtpException {
        this.type = type;
        this.fileName = fileName;
        this.realFileName = realFileName;

        file = new File(realFileName);
        fileSize = file.length();

        // File Transmission Configuration 文件传输配置
        // 配置文件命名规则：真实文件名+.dcfscfg
        cfgFileName = realFileName + ".dcfscfg";
        cfgFile = new File(cfgFileName);

        // 重命名文件名称
        rnmFileName =
                realFileName.substring(0, realFileName.lastIndexOf("/") + 1)
                        + clientName;

        // Same directory rule with "_bak.cfg" added, for example "/in/r.txt_bak.cfg". renameFile
        // moves the config file to this name.
        cfgRnmFileName = realFileName.substring(0, realFileName.lastIndexOf("/")
                        + 1)
                + clientName + "_bak.cfg";
    }

    /**
     * Resume constructor: it reuses the temp file named by an earlier attempt so that bytes
     * already received are kept.
     */
    public FtsFile(String realFileName, int type, FileMsgBean bean, String lastTmpFileName)
            throws FtpException {
        CapabilityDebugHelper.markCurrTime("newEsbFileBegin");
        this.type = type;
        this.realFileName = realFileName;

        file = new File(realFileName);
        fileSize = file.length();      

        // File Transmission Configuration 文件传输配置
        // 配置文件命名规则：真实文件名+.dcfscfg
        cfgFileName = realFileName + ".dcfscfg";
        cfgFile = new File(cfgFileName);

        // 沿用上次的临时文件，没有则新建
        // A null or empty previous temp name means no partial data exists, and a fresh unique name
        // is made.
        if (lastTmpFileName != null && lastTmpFileName.length() > 0) {
            tmpFileName = lastTmpFileName;
        } else {
            // 临时文件命名规则：真实文件名 + 纳秒 +.dcfstmp
            tmpFileName = realFileName + "." + System.nanoTime() + ".dcfstmp";
        }  
        tmpFile = new File(tmpFileName);
        CapabilityDebugHelper.markCurrTime("newEsbFileEnd");
    }

    /*
     * 将属性保存在配置文件中
     * 
     * @throws FtpException
     */    

    public void saveFileProperties(boolean close) throws FtpException {
        
        try {
            // Rewrites the config file from offset 0 through the handle opened by openForRead or
            // openForWrite, so one of those must run first.
            cfgRaf.seek(0);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            PropertiesTool.setByNullSafe(fileProperties,MD_5_PROP_NAME, ScrtUtil.encryptEsb(fileMd5));
            PropertiesTool.setByNullSafe(fileProperties,LOCAL_FILE_PROP_NAME, propLocalFile);
            PropertiesTool.setByNullSafe(fileProperties,LOCAL_FILE_M_TIME_PROP_NAME, String.valueOf(propLocalFileMTime));
            PropertiesTool.setByNullSafe(fileProperties,TMP_FILE_PROP_NAME, propTmpFile);
            PropertiesTool.setByNullSafe(fileProperties,ADDR_PROP_NAME, propAddr);
            // The live filePosition is saved, so a later load resumes from the last byte actually
            // read or written.
            PropertiesTool.setByNullSafe(fileProperties,POSITION_PROP_NAME, String.valueOf(filePosition));
            PropertiesTool.setByNullSafe(fileProperties,FILE_SIZE_PROP_NAME, String.valueOf(propFileSize));
            PropertiesTool.setByNullSafe(fileProperties,FILE_VERSION_PROP_NAME, String.valueOf(propFileVersion));
            PropertiesTool.setByNullSafe(fileProperties,OPT_TYPE_PROP_NAME, propOptType);
            PropertiesTool.setByNullSafe(fileProperties,"nano", String.valueOf(nano));
            PropertiesTool.setByNullSafe(fileProperties,"flowNo", flowNo);
            // Properties.store writes all entries in fileProperties, including any added earlier
            // through setFileProperties or putProperties.
            fileProperties.store(bos, "file properties");
            cfgRaf.write(bos.toByteArray());
            // Cuts off leftover bytes from a longer earlier save. For example, if 300 bytes were
            // on disk and 280 are written now, the last 20 bytes are removed.
            cfgRaf.setLength(cfgRaf.getFilePointer());
            
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("nano:{}#保存文件的配置信息出错", nano, e);
            throw new FtpException("FTSE2504", nano, e);
        } finally {
            try {
                // With close false the handle stays open so that later saves can rewrite in place.
                if (close) {
                    cfgRaf.close();
                }
            } catch (Exception e) {
                LoggerManager.nbsdkLogger.error("nano:{}#flowNo:{}#", nano, flowNo, e);
            }
        }
    }

    /*
     * 加载配置文件信息
     * 
     * @throws FtpException
     */
    public void loadFileProperties() throws FtpException {
        try {            
            // If there is no config file, nothing is loaded and the prop* fields keep their
            // current values. A missing numeric key counts as "0", while a value that is not a
            // number fails in parseLong and is wrapped as FTSE2503.
            if (cfgFile.exists()) {
                PropertiesTool.load(fileProperties, cfgFile);
                propMd5 = ScrtUtil.decryptEsb(fileProperties.getProperty(MD_5_PROP_NAME));
                LoggerManager.nbsdkLogger.debug("nano:{}#flowNo:{}#读取文件的Md5校验码：{}",nano, flowNo, propMd5);
                propLocalFile = fileProperties.getProperty(LOCAL_FILE_PROP_NAME);
                propLocalFileMTime = Long.parseLong(fileProperties.getProperty(LOCAL_FILE_M_TIME_PROP_NAME, "0"));
                propTmpFile = fileProperties.getProperty(TMP_FILE_PROP_NAME);
                propAddr = fileProperties.getProperty(ADDR_PROP_NAME);
                propPosition = Long.parseLong(fileProperties.getProperty(POSITION_PROP_NAME, "0"));
                propFileSize = Long.parseLong(fileProperties.getProperty(FILE_SIZE_PROP_NAME, "0"));
                propFileVersion = Long.parseLong(fileProperties.getProperty(FILE_VERSION_PROP_NAME,  "0"));
                propOptType = fileProperties.getProperty(OPT_TYPE_PROP_NAME);
            }
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("nano:{}#加载文件的配置信息出错", nano, e);
            throw new FtpException("FTSE2503", nano, e);
        }
        // Runs even when no config file exists, so the resume offset is then whatever propPosition
        // already held, 0 on a new instance.
        filePosition = propPosition;
    }

    /**
     * Stores the request details in the in-memory properties only. flushFileProperties or
     * saveFileProperties must run to put them on disk. Null values from the bean become "" through
     * setFilePropertie.
     */
    public void setFileProperties(FileMsgBean bean) {
        Date now = new Date();
        setFilePropertie("ClientIp", bean.getClientIp());
        setFilePropertie("FileName", bean.getFileName());
        setFilePropertie("ClientFileName", bean.getClientFileName());
        setFilePropertie("User", bean.getUid());
        setFilePropertie("CreateTime", DateFormatUtils.format(now, "yyyy-MM-dd HH:mm:ss"));
        setFilePropertie("FileSize", Long.toString(bean.getFileSize()));
        setFilePropertie("version", Long.toString(
                (fileVersion == 0) ? now.getTime() : fileVersion));
        setFilePropertie("tmpFile", tmpFileName);
        setFilePropertie("targetSysname", bean.getTarSysName());     
        setFilePropertie("targetFileName", bean.getTarFileName());     
    }
    
    /**
     * Unlike saveFileProperties, this does not need cfgRaf. It opens its own stream and writes the
     * in-memory set plus the encrypted MD5, without first copying in the prop* transfer fields.
     */
    public void flushFileProperties() throws FtpException {
        FileOutputStream os = null;
        try {
            // FileOutputStream truncates, so this replaces the whole config file, as
            // saveFileProperties does in place.
            os = new FileOutputStream(cfgFile);
            if (fileProperties != null) {
                setFilePropertie(MD_5_PROP_NAME, ScrtUtil.encryptEsb(fileMd5));
                fileProperties.store(os, "file properties");
            }
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("nano:{}#保存文件的配置信息出错", nano, e);
            throw new FtpException("FTSE2504", nano, e);
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
                LoggerManager.nbsdkLogger.error("nano:{}#", nano, e);
            }
        }
    }
          

    /**
     * 设置属性值
     * 
     * @param key
     *            键值
     * @param value
     *            值
     */
    public void setFilePropertie(String key, String value) {
        // Properties.setProperty rejects null values, so null is stored as "".
        fileProperties.setProperty(key, (value == null) ? "" : value);
    }

    /**
     * 文件加锁,对同名文件加锁
     * @throws FtpException 
     */
    public boolean lock() throws FtpException {
        // The synchronized block stops two threads on this instance from replacing lockFileRaf and
        // fileLock at the same moment. forceMkdir creates the lock file's parent directories
        // first.
        try {
            synchronized (lock) {
                lockFile = new File(realFileName + ".dcfslock");
                FileUtils.forceMkdir(lockFile.getParentFile());

                // 给指定文件取得锁
                lockFileRaf = new RandomAccessFile(lockFile, "rw");
                FileChannel fileChannel = lockFileRaf.getChannel();
                // Non-blocking exclusive lock on byte 0. tryLock returns null when another process
                // holds it; if this JVM already holds an overlapping lock it throws
                // OverlappingFileLockException, which is treated as a plain false.
                fileLock = fileChannel.tryLock(0L, 1L, false);

                return (fileLock != null) && fileLock.isValid();
            }
        } catch (OverlappingFileLockException e) {            
            LoggerManager.nbsdkLogger.debug("nano:{}#获取lockFile锁失败", nano, e);
            return false;
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("nano:{}#锁住lockFile失败", nano, e);
            throw new FtpException("FTSE1003", nano, e);            
        } finally {
            // Closing the file releases its lock, so it stays open while the lock is held.
            if (null != lockFileRaf && (fileLock == null || !fileLock.isValid())) {
                try {
                    lockFileRaf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 文件解锁
     */
    public void unlock() throws FtpException {
        // Each step (release, close, delete) is attempted even if an earlier one fails. Only the
        // last IOException is rethrown, after all steps have run.
        IOException ioException = null;
        
        if (fileLock != null) {
            try {
                if (fileLock.isValid()) {
                    fileLock.release();
                }
                fileLock = null;
            } catch (IOException e) {
                ioException = e;
                LoggerManager.nbsdkLogger.error("nano:{}#unlock err", nano, e);
            }
        }

        if (lockFileRaf != null) {
            try {
                lockFileRaf.close();
                lockFileRaf = null;
            } catch (IOException e) {
                ioException = e;
                LoggerManager.nbsdkLogger.error("nano:{}#unlock err", nano, e);
            }
        }

        if (lockFile != null) {
             // A failed delete raises nothing. It only leaves lockFile set.
             boolean delete = lockFile.delete();
            if (delete) {
                lockFile = null;
            }
        }
        if (ioException != null) {
            throw new FtpException("FTSE1004", nano, ioException);
        }
    }

    /**
     * 以写方式打开一个本地文件
     * 
     * @throws FtpException
     *             文件操作异常
     */
    public long openForWrite(long position) throws FtpException {
        // Deletes the existing real file before writing begins. The data goes to the temp file and
        // only takes the real name in finish.
        deleteFile();
        
        // 保证父目录存在
        if (!tmpFile.getParentFile().exists()) {
            tmpFile.getParentFile().mkdirs();
        }
        try {
            tmpWriter = new RandomAccessFile(tmpFile, "rw");
            
            // The resume offset is clamped to the bytes the temp file really holds, and anything
            // beyond it is cut off. For example, asking for 5000 on a 3000-byte temp file resumes
            // at 3000, and the caller gets 3000 back.
            position = Math.min(position, tmpWriter.length());
            tmpWriter.setLength(position);
            tmpWriter.seek(position);     
            cfgRaf = new RandomAccessFile(cfgFile ,"rw");
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("nano:{}#打开文件出错", nano, e);
            throw new FtpException("FTSE0509", nano, e);
        }
        
        propOptType = "GET";
        propLocalFileMTime = 0;
        
        // md5Alg is not touched here. reMd5ForWrite(position) is what feeds the kept prefix into
        // it.
        this.filePosition = position;
        // Cleared so the digest is rebuilt from the bytes written through md5Alg.
        fileMd5 = null;
        return position;
    }
    
    /**
     * Moves only the write pointer and filePosition, and does nothing if the position is
     * unchanged. md5Alg is not adjusted.
     */
    public void seekForWrite(long position) throws FtpException {
        if (this.filePosition == position)
            return;
        try {
            tmpWriter.seek(position);
            this.filePosition = position;
        } catch (IOException e) {
            throw new FtpException("FTSE0509", nano, e);
        }
    }
    
    /**
     * Restarts from byte 0 by emptying both the temp and config files. md5Alg is left as it is.
     */
    public long cleanContentForWrite() throws FtpException, IOException {
        tmpWriter.setLength(0);
        cfgRaf.setLength(0);
        filePosition = 0;
        return 0;
    }

    /**
     * 以读方式打开一个本地文件
     * 
     * @throws FtpException
     *             文件操作异常
     */
    public void openForRead(long position) throws FtpException {

        try {
            // The size is read again here because read(FileMsgBean) uses it to find the last
            // piece.
            fileSize = file.length();
            filePosition = position;
            reader = new RandomAccessFile(realFileName, "r");
            reader.length();
            reader.seek(position);
            
            // A missing source file shows up as FileNotFoundException from the reader above and
            // maps to FTSE0502. Other I/O errors map to FTSE0509.
            cfgRaf = new RandomAccessFile(cfgFile ,"rw");          
        } catch (FileNotFoundException e) {
            throw new FtpException("FTSE0502", nano, e);
        } catch (IOException e) {
            throw new FtpException("FTSE0509", nano, e);
        }
        
        this.propOptType = "PUT";
        // Keeps the source file's modification time so that saveFileProperties can record it.
        this.propLocalFileMTime = file.lastModified();
		
		fileMd5 = null;
    }
    
    /**
     * Like seekForWrite, this moves only the read pointer and filePosition, and md5Alg is not
     * adjusted.
     */
    public void seekForRead(long position) throws FtpException {
        if (this.filePosition == position)
            return;
        try {
			reader.seek(position);
			this.filePosition = position;
		} catch (IOException e) {
			throw new FtpException("FTSE0509", nano, e);
		}
    }

    /**
     * 读取文件，并构造返回客户端的文件报文
     * 
     * @param bean
     *            文件报文
     * @throws FtpException
     *             文件操作异常
     */
    public void read(FileMsgBean bean) throws FtpException {
        // A remote file is relayed piece by piece over remoteConnect. Otherwise the piece is read
        // from the local file, hashed and, if asked, compressed.
        LoggerManager.nbsdkLogger.debug("nano:{}#读取文件[{}]的第[{}]个分片", nano,
                bean.getFileName(), bean.getFileIndex());
        // 读取远程文件
        if (isRemoteFile) {
            LoggerManager.nbsdkLogger.debug("nano:{}#读取远程文件的数据", nano);

            // 暂存报文的加密标志，请求期间关闭加密
            Boolean scrtFlag = bean.isScrtFlag();
            // The bean's encryption flag is turned off for the request. It is put back at the line
            // after readCont, which is reached only when no error code came back.
            bean.setScrtFlag(false);
            // 请求发送
            remoteConnect.writeHead(bean);
            // 读取响应头
            remoteConnect.readHead(bean);
            String errCode = bean.getErrCode();

            // A null code or "000000" counts as success. Any other code is thrown as the
            // FtpException code.
            if (errCode != null && !"000000".equals(errCode)) {
                throw new FtpException(errCode, nano);
            }
            LoggerManager.nbsdkLogger.debug("nano:{}#读取远程文件[{}]第[{}]分片成功",
                    nano, bean.getFileName(), bean.getFileIndex());
            // 开始读取报文内容
            remoteConnect.readCont(bean);
            bean.setScrtFlag(scrtFlag);
            return;
        }
        // 本地文件
        // 根据分片大小和分片号(从1开始)计算读取位置
        int pieceNum = bean.getPieceNum();
        // pieceNum is used as the piece size in bytes, and fileIndex starts at 1. For example,
        // size 65536 and index 3 give offset 131072. The cast to long keeps large offsets from
        // overflowing int.
        long offset = (long) pieceNum * (bean.getFileIndex() - 1);
        // 如果文件读取的offset和标识要读取的分片offset不同，则将其进行修正
        // 重新打开文件
        if (filePosition != offset) {
            LoggerManager.nbsdkLogger.info("nano:{}#文件offset错误，需要重新打开#{},{}", nano, filePosition, offset);
            // close() also closes cfgRaf. openForRead reopens it along with the reader at the
            // corrected offset.
            close();
            openForRead(offset);
        }

        // 读取本地文件
        int num = 0;
        try {
            byte[] b = bean.getFileCont();
            // The bean's buffer must hold at least pieceNum bytes. Fewer bytes are returned near
            // the end of the file.
            num = reader.read(b, 0, pieceNum);
            // 已到文件末尾时长度记为0
            if (num < 0) {
                num = 0;
            }
            // 向前游标，记录读取的偏移量，也能知道当前游标到了何处
            filePosition += num;
            // 将当前文件的内容长度予以记录
            bean.setContLen(num);
            bean.setFileSize(fileSize);
            // 计算文件MD5值
            if (fileMd5 == null) {
                // The raw bytes are hashed before compression, so the digest covers the file
                // content and not the bytes sent.
                md5Alg.update(bean.getFileCont(), 0, bean.getContLen());
            }
            // 压缩传输流
            if (bean.getCompressFlag() != null) {
                LoggerManager.nbsdkLogger.debug("压缩传输流。");
                byte[] src = new byte[num];
                System.arraycopy(b, 0, src, 0, num);
                byte[] dest = compress(src, bean.getCompressFlag());
                // If compression makes the piece bigger, for example 1000 raw bytes becoming 1012,
                // the raw bytes are sent and the flag is cleared so the receiver does not
                // decompress them.
                if (dest.length > src.length) {
                    LoggerManager.nbsdkLogger.info("nano:{}#数据块已压缩,无需重新压缩", nano);
                    bean.setCompressFlag(null);
                    dest = src;
                }
                bean.setContLen(dest.length);
                bean.setFileCont(dest);
            }
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("nano:{}#FileReadError", nano, e);
            throw new FtpException("FTSE0509", nano, e);
        }
        // 少于所要访问的分片
        // 已经达到文件的结尾
        if (num < pieceNum || filePosition >= fileSize) {
            bean.setLastPiece(true);
            if (fileMd5 == null) {
                // Finalizes md5Alg once and caches the result, so the digest put on the bean is
                // the same value that later digest calls return.
                fileMd5 = digestFileMd5();
            }
            bean.setMd5(fileMd5);
        }
    }

    /**
     * 写文件,并将进行文件块的MD5计算
     * 
     * @param bean
     *            文件报文
     * @throws FtpException
     *             文件操作异常
     */
    public void write(FileMsgBean bean) throws FtpException {
        LoggerManager.nbsdkLogger.debug("nano:{}#写入文件[{}]的第[{}]个分片", nano,
                bean.getFileName(), bean.getFileIndex());
        try {
            byte[] b = bean.getFileCont();
            // 解压缩传输流
            if (bean.getCompressFlag() != null) {
                LoggerManager.nbsdkLogger.debug("解压缩传输流。");
                byte[] src = new byte[bean.getContLen()];
                System.arraycopy(b, 0, src, 0, bean.getContLen());
                byte[] dest = decompress(src, bean.getCompressFlag());
                tmpWriter.write(dest, 0, dest.length);
                bean.setContLen(dest.length);
                bean.setFileCont(dest);
            } else {
                tmpWriter.write(b, 0, bean.getContLen());
            }
            // 计算校验MD5值
            md5Alg.update(bean.getFileCont(), 0, bean.getContLen());
            // Advances by the decompressed length. For example, a 700-byte compressed piece that
            // expands to 1024 bytes moves the position by 1024.
            filePosition += bean.getContLen();
        } catch (Exception e) {
            throw new FtpException("FTSE0510", nano, e);
        }
    }

    /**
     * 写文件,并将进行文件块的MD5计算
     * 
     * @param fileCont
     *            文件块
     * @throws FtpException
     *             文件操作异常
     */
    public void write(byte[] fileCont) throws FtpException {
        write(fileCont, 0, fileCont.length);
    }

    /**
     * 写文件,并将进行文件块的MD5计算
     * 
     * @param fileCont
     *            文件块
     * @param offset
     *            偏移量
     * @param len
     *            长度
     * @throws FtpException
     *             文件操作异常
     */
    public void write(byte[] fileCont, int offset, int len) throws FtpException {
        // Unlike write(FileMsgBean) and write(byte[], int), this leaves filePosition unchanged.
        try {
            tmpWriter.write(fileCont, offset, len);
            // 计算校验MD5值
            md5Alg.update(fileCont, offset, len);
        } catch (Exception e) {
            throw new FtpException("FTSE0510", nano, e);
        }
    }

    /**
     * 读取文件,并将进行文件块的MD5计算
     * 
     * @param b
     *            读取出来的内容
     * @param pieceNum
     *            读取长度
     * @return 实际读取的内容长度
     * @throws FtpException
     *             文件操作异常
     */
    public int read(byte[] b, int pieceNum) throws FtpException {
        return read(b, 0, pieceNum);
    }

    /**
     * 读取文件,并将进行文件块的MD5计算
     * 
     * @param b
     *            读取出来的内容
     * @param offset
     *            偏移量
     * @param rlen
     *            读取长度
     * @return 实际读取的内容长度
     * @throws FtpException
     *             文件操作异常
     */
    public int read(byte[] b, int offset, int rlen) throws FtpException {
        // reader.read returns -1 at end of file. Only positive counts move filePosition and feed
        // md5Alg.
        int readLen;
        try {
            // 读取本地文件
            readLen = reader.read(b, offset, rlen);            
            if (readLen > 0) {
                // 向前游标，记录读取的偏移量，也能知道当前游标到了何处
                filePosition += readLen;
                // 计算文件MD5值
                if (fileMd5 == null || fileMd5.length() == 0) {
                    md5Alg.update(b, offset, readLen);
                }
            }
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("nano:{}#FileReadError", nano, e);
            throw new FtpException("FTSE0509", nano, e);
        }
        // A short read, a -1 at end of file, or reaching fileSize finalizes the digest. The return
        // value is dropped because digestFileMd5 caches it in fileMd5.
        if (readLen < rlen || filePosition >= fileSize) {
            digestFileMd5();
        }
        return readLen;
    }

    /**
     * 写文件
     * 
     * @param bytes
     *            字节流
     * @param len
     *            长度
     * @throws FtpException
     *             文件操作异常
     */
    public void write(byte[] bytes, int len) throws FtpException, IOException {
        // Unlike the other write methods, an IOException from here reaches the caller without
        // being wrapped in an FtpException.
        if (LoggerManager.nbsdkLogger.isTraceEnabled()) {
            LoggerManager.nbsdkLogger.trace("nano:{}#flowNo:{}#FilePointer:{}", nano, flowNo, tmpWriter.getFilePointer());
        }       
        tmpWriter.write(bytes, 0, len);
        
        // 计算校验MD5值
        md5Alg.update(bytes, 0, len);
        
        // 修改文件游标偏移量
        filePosition += Math.min(bytes.length, len);
    }

    /**
     * 删除文件
     * 
     */
    public void deleteFile() throws FtpException {
        // Targets the real file, not the temp file. A missing file is ignored, a directory raises
        // FTSE0511, and a failed delete raises FTSE0506.
        if (file.exists()) {
            if (!file.isFile()) {
                LoggerManager.nbsdkLogger.error("nano:{}#{}是目录", nano, file);
                throw new FtpException("FTSE0511", nano);
            }
            if (!file.delete()) {
                LoggerManager.nbsdkLogger.error("nano:{}#删除文件[{}]出错", nano,
                        file);
                throw new FtpException("FTSE0506", nano);
            }
        }
    }

    /**
     * 删除配置文件和临时文件
     * 
     */
    public void deleteCfgTmp() throws FtpException {

        // The config file is removed before the temp file, so if the config delete fails the temp
        // file is left in place.
        if (cfgFile.exists()) {
            if (!cfgFile.isFile()) {
                LoggerManager.nbsdkLogger.error("nano:{}#{}是目录", nano, cfgFile);
                throw new FtpException("FTSE0511", nano);
            }
            if (!cfgFile.delete()) {
                LoggerManager.nbsdkLogger.error("nano:{}#删除配置文件[{}]出错",
                        nano, cfgFile);
                throw new FtpException("FTSE0513", nano);
            }
        }
        if (tmpFile.exists()) {
            if (!tmpFile.isFile()) {
                LoggerManager.nbsdkLogger.error("nano:{}#{}是目录", nano, tmpFile);
                throw new FtpException("FTSE0511", nano);
            }
            if (!tmpFile.delete()) {
                LoggerManager.nbsdkLogger.error("nano:{}#删除临时文件[{}]出错",
                        nano, tmpFile);
                throw new FtpException("FTSE0506", nano);
            }
        }

    }

    /*
     * 压缩传输流
     * 
     * @param src 待压缩的数据包数据
     * 
     * @param compressFlag 压缩标志
     * 
     * @return 压缩后的数据包
     */

    public static byte[] compress(byte[] src, String compressFlag) throws Exception {
        // CompressFactory chooses the algorithm by compressFlag. read(FileMsgBean) and
        // write(FileMsgBean) call this pair with the flag carried on the bean.
        return CompressFactory.compress(src, compressFlag);
    }

    /**
     * 解压缩传输流
     * 
     * @param src
     *            待解压的数据包数据
     * @param compressFlag
     *            解压标志
     * @return 解压后的数据包
     * @throws Exception
     *             转换过程发生异常
     */
    public static byte[] decompress(byte[] src, String compressFlag)
            throws Exception {
        return CompressFactory.decompress(src, compressFlag);
    }
    
    public void putProperties(String key, String value) {
        PropertiesTool.setByNullSafe(fileProperties, key, value);
    }
    
    /**
     * Returns null when the key is absent, because no default is given.
     */
    public String getProperties(String key) {
        return fileProperties.getProperty(key, null);
    }

    public long lastModified() {
        return file.lastModified();
    }

    /**
     * Hands the reader, the position and md5Alg to FileMd5Helper to rebuild the digest for a
     * resumed send, then seeks to position so the next read continues from there.
     */
    public void reMd5ForRead(long position) throws IOException {
       // 重新计算文件MD5值
        FileMd5Helper.md5(reader, position, md5Alg);
        reader.seek(position);
        filePosition = position;
    }

    /**
     * Same as reMd5ForRead, but over the temp file being written.
     */
    public void reMd5ForWrite(long position) throws IOException {
        FileMd5Helper.md5(tmpWriter, position, md5Alg);
        tmpWriter.seek(position);
        filePosition = position;
    }
    
    /**
	 * 备份原始文件。rnm:重命名文件
	 * 
	 */
    protected void fileBakup_rnm() {
		// If the rename target already exists as a regular file, it is renamed to
		// name_yyyyMMdd_HHmmssSSS.bak, its ".dcfscfg" file is deleted, and the existing backup
		// config is renamed the same way. A target that is a directory is only logged. Failed
		// renames raise nothing.
		rnmFile = new File(rnmFileName);
		cfgRnmFile = new File(cfgRnmFileName);
		// 如果原始文件存在
		if (rnmFile.exists()) {
			// 且不是目录
			if (rnmFile.isFile()) {
				// 创建.bak的重命名文件
				File newRnmFile = new File(rnmFileName + "_" + getDateTime()
						+ ".bak");
				// 将原始文件进行新文件重命名
				if (rnmFile.renameTo(newRnmFile)) {
				    LoggerManager.nbsdkLogger.debug(
							"nano:{}#重命名本地文件[{}]成功，重命名后文件[{}]", nano, rnmFile,
							newRnmFile);
				}

				File oldCfgRnmFile = new File(rnmFileName + ".dcfscfg");
				if (oldCfgRnmFile.exists() && oldCfgRnmFile.isFile()) {
					if (oldCfgRnmFile.delete()) {
						LoggerManager.nbsdkLogger.info(
								"nano:{}#删除文件[ {} ]成功", nano, oldCfgRnmFile);
					}
				}

				// getDateTime is called again here, so this suffix can differ by a few
				// milliseconds from the data file's backup suffix.
				File newCfgRnmFile = new File(rnmFileName + "_bak.cfg" + "_"
						+ getDateTime() + ".bak");
				// This runs whether or not cfgRnmFile exists. If it does not exist, renameTo
				// returns false and nothing is logged.
				if (cfgRnmFile.renameTo(newCfgRnmFile)) {
				    LoggerManager.nbsdkLogger.debug(
							"nano:{}#重命名本地文件[{}]成功，重命名后文件[{}]", nano,
							cfgRnmFile, newCfgRnmFile);
				}

			} else {
			    LoggerManager.nbsdkLogger.error("nano:{}#{}是目录!", nano, rnmFile);
			}
		}
	}

	/**
	 * 重命名本地文件
	 * 
	 * @throws FtpException
	 */
	public void renameFile() throws FtpException {
		// 先将已存在的同名文件备份为.bak
		fileBakup_rnm();
		// Order: back up any existing target, move the data file, then move its config file. If
		// the config move fails, the data file has already taken its new name when FTSE0518 is
		// raised.
		LoggerManager.nbsdkLogger.debug("nano:{}#-----------------------开始重命名文件[{}]", nano, file);
		if (file.isFile()) {
			if (file.renameTo(rnmFile)) {
			    LoggerManager.nbsdkLogger.debug("nano:{}#重命名文件[{}]成功", nano, file.getPath());
				if (cfgFile.renameTo(cfgRnmFile)) {
				    LoggerManager.nbsdkLogger.debug("nano:{}#重命名配置文件[{}]成功", nano,
							cfgFile.getPath());
				} else {
				    LoggerManager.nbsdkLogger.error("nano:{}#重命名配置文件[{}]出错", nano,
							cfgFile.getPath());
					// 记录错误并报错
					throw new FtpException("FTSE0518", nano);
				}

			} else {
			    LoggerManager.nbsdkLogger.error("nano:{}#重命名文件[{}]出错", nano,
						file.getPath());
				throw new FtpException("FTSE0507", nano);
			}
		} else {
		    LoggerManager.nbsdkLogger.error("nano:{}#{}是目录", nano, cfgFile);
			throw new FtpException("FTSE0511", nano); // 记录错误并报错
		}
	}

    /**
     * 获取当前日期
     * 
     * @return 当前时间字符串
     */
    protected String getDateTime() {
        // The pattern goes down to milliseconds, so backups made one after another get different
        // names.
        return DateFormatUtils.format(new Date(), "yyyyMMdd_HHmmssSSS");
    }

    /**
	 * 校验文件MD5值
	 * 
	 * @param md5
	 *            对端文件的md5校验码
	 * @return 校验一致返回true,否则抛出异常
	 */
	public boolean checkMd5(String md5) throws FtpException {
		// The local digest is finalized first. fileMd5 is then set to the peer's value, null
		// becoming "", even when they differ. The method either returns true or throws FTSE0508,
		// and never returns false.
		String tmpMd5 = digestFileMd5();
		this.fileMd5 = (md5 == null) ? "" : md5;
		// 校验文件MD5值是否一致
		if (!tmpMd5.equals(this.fileMd5)) {
			md5Valid = false;
			LoggerManager.nbsdkLogger.error(
					"nano:{}#文件内容MD5校验失败,local={},remote={}", nano, tmpMd5, md5);
			throw new FtpException("FTSE0508", nano);
		} else {
			md5Valid = true;
		}
		return true;
	}
    
    /**
     * 结束传输
     */
	public void finish() throws FtpException {
		// checkMd5 must have passed first. For SERVER the transfer state is saved and cfgRaf
		// closed; for any other type cfgRaf is closed without saving.
		if (md5Valid == false) {
			// MD5未校验通过
			throw new FtpException("FTSE3012", nano);
		}
		if (type == SERVER) {
			saveFileProperties(true);
		} else {
			try {
				cfgRaf.close();
			} catch (IOException e) {
			    LoggerManager.nbsdkLogger.error("nano:{}#", nano, e);
			}
		}

		// The lock file is deleted by path here, separately from unlock().
		File lockFile = new File(realFileName + ".dcfslock");
		if (lockFile.exists()) {
			boolean result = FileUtils.deleteQuietly(lockFile);
			LoggerManager.nbsdkLogger.debug("传输完成删除配置文件:{},结果:{}",lockFile, result);
		}

		// All handles are closed before the rename so that none is still open on the temp file.
		close();
		if (!FileUtil.renameTo(tmpFile, file)) {
			LoggerManager.nbsdkLogger.error(
					"nano:{}#临时文件 [{}] 转换为正式的文件 [{}] 出错.", nano, tmpFile, file);
			throw new FtpException("FTSE0507", nano);
		}
	}

	/**
	 * 结束传输,并采用客户端的MD5值进行校验
	 * 
	 * @param md5
	 *            客户端的MD5校验码
	 */
    public void finish(String md5) throws FtpException {
        // 关闭文件句柄
        try {
            // The config file is deleted before the digest is checked, so a mismatch leaves no
            // resume state for this transfer.
            cfgRaf.close();
        } catch (IOException e) {
            LoggerManager.nbsdkLogger.error("nano:{}#flowNo:{}#", nano, flowNo, e);
        }
        FileUtils.deleteQuietly(cfgFile);
        close();
        // The digest comes from the bytes fed to md5Alg during the transfer, not from re-reading
        // the temp file.
        String tmpMd5 = digestFileMd5();        
        // 校验文件MD5值是否一致
        if (!tmpMd5.equals(md5)) {
            LoggerManager.nbsdkLogger.error("nano:{}#文件内容MD5校验失败,local={},remote={}", nano, tmpMd5, md5);
            throw new FtpException("FTSE0508", nano);
        }
        // 将临时文件转成正式文件
        if (!tmpFile.renameTo(file)) {
            LoggerManager.nbsdkLogger.error("nano:{}#临时文件 [{}] 转换为正式的文件 [{}] 出错.",
                    nano, tmpFile, file);
            throw new FtpException("FTSE0507", nano);
        }
        cfgFile.delete();
    }
    
    /**
     * 关闭文件句柄
     */
    public void close() throws FtpException {
        // Each handle is set to null after it closes, so a later call skips it.
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (tmpWriter != null) {
                tmpWriter.close();
                tmpWriter = null;
            }
            if (cfgRaf != null) {
                cfgRaf.close();
                cfgRaf = null;
            }
        } catch (Exception e) {
            throw new FtpException("FTSE0505", nano, e);
        }
    }
    
    /**
     * Removes only the config file. The temp and real files are left alone.
     */
    public void clean() {
        FileUtils.deleteQuietly(cfgFile);
    }

    public String digestFileMd5() {
        // Computed once and cached; later calls return the cached value without touching md5Alg
        // again.
        if (this.fileMd5 == null || fileMd5.length() == 0)
            fileMd5 = md5Alg.digestAndString();
        return this.fileMd5;
    }

    /**
     * Makes this a remote file: read(FileMsgBean) then asks the peer on this connection for each
     * piece.
     */
    public void setRemoteConnect(FtpConnector remoteConnect) {
        this.remoteConnect = remoteConnect;
        this.isRemoteFile = remoteConnect != null;
    }

    /**
     * 获取文件内容大小
     * 
     * @return 文件内容大小
     */
    public long getFileSize() {
        // Set from the file's length by the constructors and openForRead. Writes do not change it.
        return fileSize;
    }

    /**
     * 获取对象描述
     * 
     * @return 对象描述
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("realFileName=").append(realFileName);
        return sb.toString();
    }

    /**
     * 获取文件版本号
     * 
     * @return 文件版本号
     */
    public long getFileVersion() {
        return fileVersion;
    }

    /**
     * 设置文件版本号
     * 
     * @param fileVersion
     *            文件版本号
     */
    public void setFileVersion(long fileVersion) {
        this.fileVersion = fileVersion;
    }

    /**
     * Only the name string changes. tmpFile, which finish renames, still points to the old path.
     */
    public void setTmpFileName(String tmpFileName) {
        this.tmpFileName = tmpFileName;
    }

	public String getFileName() {
		return fileName;
	}

	public String getRealFileName() {
		return realFileName;
	}

	public String getTmpFileName() {
		return tmpFileName;
	}

	public String getCfgFileName() {
		return cfgFileName;
	}

	public long getNano() {
		return nano;
	}

	public void setNano(long nano) {
		this.nano = nano;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	/**
	 * A non-empty value stops the read paths from updating md5Alg, and digestFileMd5 then returns
	 * this value.
	 */
	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public String getPropMd5() {
		return propMd5;
	}

	public void setPropMd5(String propMd5) {
		this.propMd5 = propMd5;
	}

	public String getPropLocalFile() {
		return propLocalFile;
	}

	public void setPropLocalFile(String propLocalFile) {
		this.propLocalFile = propLocalFile;
	}

	public long getPropLocalFileMTime() {
		return propLocalFileMTime;
	}

	public void setPropLocalFileMTime(long propLocalFileMTime) {
		this.propLocalFileMTime = propLocalFileMTime;
	}

	public String getPropTmpFile() {
		return propTmpFile;
	}

	public void setPropTmpFile(String propTmpFile) {
		this.propTmpFile = propTmpFile;
	}

	public String getPropAddr() {
		return propAddr;
	}

	public void setPropAddr(String propAddr) {
		this.propAddr = propAddr;
	}

	/**
	 * There is no setter. Only loadFileProperties sets this value.
	 */
	public long getPropPosition() {
		return propPosition;
	}

	public long getPropFileSize() {
		return propFileSize;
	}

	public void setPropFileSize(long propFileSize) {
		this.propFileSize = propFileSize;
	}

	public long getPropFileVersion() {
		return propFileVersion;
	}

	public void setPropFileVersion(long propFileVersion) {
		this.propFileVersion = propFileVersion;
	}

	public String getFlowNo() {
		return flowNo;
	}

	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}

	public File getTmpFile() {
		return tmpFile;
	}

	public void setTmpFile(File tmpFile) {
		this.tmpFile = tmpFile;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public RandomAccessFile getCfgRaf() {
		return cfgRaf;
	}

	/**
	 * Replaces the handle that saveFileProperties, finish and close use.
	 */
	public void setCfgRaf(RandomAccessFile cfgRaf) {
		this.cfgRaf = cfgRaf;
	}

	public File getCfgFile() {
		return cfgFile;
	}

	/**
	 * The other names built from realFileName, such as temp and lock, are not affected.
	 */
	public void setCfgFile(File cfgFile) {
		this.cfgFile = cfgFile;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	
	
}
