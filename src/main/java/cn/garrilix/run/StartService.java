/*
 * Writes the JVM's process id to the file named by the processconfigpath parameter, overwriting
 * it, then starts the service by loading the Spring XML context from the classpath.
 */
package cn.garrilix.run;

import cn.garrilix.common.RzprCommonBean;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 空气质量预报图片服务的启动类
 */
public class StartService {

	public static void main(String[] args) {
		OutputStream os = null;
		try {
			//获取占据JVM的进程编号
			String name = ManagementFactory.getRuntimeMXBean().getName();
			// The runtime name usually has the form pid@host, so the text before '@' is taken as
			// the process id.
			String pid = name.split("@")[0];
			//存入进程配置文件中
			os = new FileOutputStream(RzprCommonBean.getParam("processconfigpath"), false);
			os.write(pid.getBytes());
			os.flush();
			os.close();
			//加载spring配置文件，启动服务
			new ClassPathXmlApplicationContext(new String[] { "applicationContext/applicationContext-service.xml" });
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}
}
