/*
 * Command-line generator that reads grouped configuration from yxGeneratorConfig.xml and renders
 * FreeMarker templates into XML files for three targets. main calls reloadConfFile once, takes the
 * list stored under frontendClient, backendServer or backendClient, and hands it to the matching
 * generator method. For each list entry, a generator builds a data map from serverName, clientName
 * and projectName, using placeholder defaults. It then loads its template from the classpath
 * folder /template/ and writes one file under a fixed directory. The generators share only the two
 * constants, so each can run alone and in any order.
 */
package com.lanvonix.generator.runner;

import com.lanvonix.generator.utils.StringUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 运行入口
 */
public class RunnerDoor {
    // 配置文件名
    private static final String confFile = "yxGeneratorConfig.xml";

    // 模板类初始化的路径
    private static final String templatePath = "/template/";


    /**
     * 入口
     */
    public static void main(String[] args) {
        RunnerDoor runnerDoor = new RunnerDoor();
        // The configuration is read once and reused for every option. reloadConfFile never returns
        // null, but a key missing from the file makes get return null, which each generator
        // reports as a notice instead of failing.
        Map<String, List<Map<String, String>>> confMap = runnerDoor.reloadConfFile();
        // args is null
        if( args == null || args.length <= 0 ){
            // 输出全部模块
            System.out.println("all create... ...");
            // With no arguments all three targets run in this fixed order. An IOException or
            // TemplateException inside one generator is caught there, so the next generator still
            // runs.
            runnerDoor.generatorFrontendClient( confMap.get("frontendClient") );
            runnerDoor.generatorBackendServer( confMap.get("backendServer") );
            runnerDoor.generatorBackendClient( confMap.get("backendClient") );
        }else{
            // Each argument is handled on its own and case-insensitively. So -FC works, "-fc -fc"
            // generates the frontend files twice, and an unknown flag is reported without stopping
            // the flags after it.
            for( String param : args ){
                System.out.println("param" + " = " + param);
                if( "-fc".equalsIgnoreCase(param) ){
                    System.out.println("frontendClient create... ...");
                    runnerDoor.generatorFrontendClient( confMap.get("frontendClient") );
                }else if( "-bs".equalsIgnoreCase(param) ){
                    System.out.println("backendServer create... ...");
                    runnerDoor.generatorBackendServer( confMap.get("backendServer") );
                }else if( "-bc".equalsIgnoreCase(param) ){
                    System.out.println("backendClient create... ...");
                    runnerDoor.generatorBackendClient( confMap.get("backendClient") );
                }else{
                    System.out.println("error command... ...");
                }
            }
        }
    }

    /**
     * 生成前端客户端
     */
    public void generatorFrontendClient( List<Map<String, String>> list ){
        // 前端调用端配置文件夹路径
        String frontendConfPath = "D:/lanvonix/frontend/rpc";
        // 前端调用端配置文件名前缀
        String frontendConfFilePrefix = "applicationContext-client-";
        // 前端调用端配置模板文件名
        String frontendConfTemplate = "applicationContext-client-template.xml";
        // A null or empty list means there is nothing to generate; only a notice is printed.
        if( null != list && list.size() > 0 ){
            try {
                // The try wraps the whole loop, so an IOException or TemplateException on one
                // entry stops all later entries of this list.
                for( Map<String, String> paramMap : list ){
                    // 判断目标文件所在的目录是否存在
                    File descFile = new File( frontendConfPath );
                    // mkdirs also creates missing parent folders; if the folder still cannot be
                    // made, the FileWriter below throws and the catch ends the loop.
                    if ( !descFile.isDirectory() ) {
                        descFile.mkdirs();
                    }

                    // freemarker提供的填充数据
                    Map<String,Object> dataMap = new HashMap<>();
                    // 服务名 --- yxApplyCheckServer
                    String serverName = (null != paramMap && null != paramMap.get("serverName") ) ? paramMap.get("serverName") : "xxxServer" ;
                    // 服务bean名 --- yxApplyCheckServerService
                    String serviceName = serverName + "Service";
                    // 前段rpc客户端serverList ---  consoleTeachingRpcClient
                    String clientName = ( null != paramMap && null != paramMap.get("clientName") ) ? paramMap.get("clientName") : "xxxRpcClient";
                    // 前端调用端配置项目名 --- console-teaching
                    String projectName = ( null != paramMap && null != paramMap.get("projectName") ) ? paramMap.get("projectName") : "xxx";
                    // com.lanvonix.{projectName}.services.{str2Camel(serverName)}Service
                    String interfaceName = "com.lanvonix." + projectName + ".services." + StringUtil.str2Camel(serverName) + "Service";
                    // Defaults apply when the entry is null or the key is absent; an empty string
                    // is used as given. For example, serverName yxApplyCheckServer and projectName
                    // console-teaching give serviceName yxApplyCheckServerService and an
                    // interfaceName starting with com.lanvonix.console-teaching.services.,
                    // followed by str2Camel of the server name plus Service. Unlike the two
                    // backend names, the server name is not added as a package segment here.
                    dataMap.put("serviceName",serviceName);
                    dataMap.put("serverName",serverName);
                    dataMap.put("clientName",clientName);
                    dataMap.put("interfaceName",interfaceName);


                    // 配置文件名
                    String frontendConfFileName = frontendConfPath + File.separator + frontendConfFilePrefix + serverName + ".xml";
                    /* ------------------------------------------------------------------------ */
                    Configuration configuration = new Configuration();
                    // 2.设置编码
                    configuration.setDefaultEncoding("UTF-8");
                    // 3.设置模板读取位置
                    configuration.setClassForTemplateLoading(this.getClass(), templatePath);
                    // 4.获取模板对象
                    Template template = configuration.getTemplate( frontendConfTemplate );

                    // 5.将数据填充模板 并保存到文件中
                    try (Writer out = new FileWriter(new File(frontendConfFileName))) {
                        template.setOutputEncoding("UTF-8");
                        // process merges dataMap into the template and writes through out.
                        // FileWriter replaces any existing file, so entries with the same
                        // serverName write to the same file and the last one wins. The
                        // try-with-resources closes the writer even when rendering fails.
                        template.process(dataMap, out);
                    }
                }
            } catch (IOException e) {
                // Errors are only printed and the method returns normally: files already written
                // stay, and later entries are not generated.
                e.printStackTrace();
            } catch (TemplateException e) {
                e.printStackTrace();
            }
        }else{
            System.out.println("generatorFrontendClient param list is null");
        }
    }

    /**
     * 后端服务端配置
     */
    public void generatorBackendServer( List<Map<String, String>> list ){

        // 后段配置文件夹
        String backendServerPath = "D:/lanvonix/backend/server";
        // 后端服务端配置文件名前缀
        String backendServerFilePrefix = "applicationContext-service-";
        // 后端服务端配置模板文件名
        String backendServerTemplate = "applicationContext-service-template.xml";

        // The same null-or-empty guard as the frontend generator applies; there is no output at
        // all for an empty list.
        if( null != list && list.size() > 0 ){
            try {
                // Each entry yields one file named after serverName, such as
                // applicationContext-service-yxApplyCheckServer.xml. As in the frontend generator,
                // a single exception stops the rest of the list.
                for( Map<String, String> paramMap : list ){
                    // 判断目标文件所在的目录是否存在
                    File descFile = new File( backendServerPath );
                    if ( !descFile.isDirectory() ) {
                        descFile.mkdirs();
                    }

                    // freemarker提供的填充数据
                    Map<String,Object> dataMap = new HashMap<>();
                    // 服务名 --- yxApplyCheckServer
                    String serverName = ( null != paramMap && null != paramMap.get("serverName") ) ? paramMap.get("serverName") : "xxxServer";
                    // 后端服务端项目名 --- question
                    String projectName = ( null != paramMap && null != paramMap.get("projectName") ) ? paramMap.get("projectName") : "xxx";

                    // com.lanvonix.{projectName}.services.{serverName}.service.{str2Camel(serverName)}ServiceImpl
                    String serviceClassName = "com.lanvonix." + projectName + ".services." + serverName + ".service." + StringUtil.str2Camel(serverName) + "ServiceImpl";
                    // 服务bean名 --- yxApplyCheckServerService
                    String serviceBeanName = serverName + "Service";
                    // 服务地址bean名 --- yxApplyCheckServerServer
                    String serverBeanName = serverName + "Server";
                    // Example: projectName "question" and serverName "yxApplyCheckServer" give
                    // serviceBeanName "yxApplyCheckServerService", serverBeanName
                    // "yxApplyCheckServerServer" and a serviceClassName starting
                    // "com.lanvonix.question.services.yxApplyCheckServer.service.". The raw
                    // serverName is a package segment here, while the class name uses str2Camel.
                    dataMap.put("serviceBeanName",serviceBeanName);
                    // The service template receives exactly these four keys. If serverName and
                    // projectName are missing, they fall back to xxxServer and xxx, which gives a
                    // class name under com.lanvonix.xxx.services.xxxServer.service.
                    dataMap.put("serviceClassName",serviceClassName);
                    dataMap.put("serverBeanName",serverBeanName);
                    dataMap.put("serverName",serverName);

                    // 配置文件名
                    String backendServerFileName = backendServerPath + File.separator + backendServerFilePrefix + serverName + ".xml";
                    /* ------------------------------------------------------------------------ */
                    Configuration configuration = new Configuration();
                    // 2.设置编码
                    configuration.setDefaultEncoding("UTF-8");
                    // 3.设置模板读取位置
                    configuration.setClassForTemplateLoading(this.getClass(), templatePath);
                    // 4.获取模板对象
                    Template template = configuration.getTemplate( backendServerTemplate );

                    // 5.将数据填充模板 并保存到文件中
                    try (Writer out = new FileWriter(new File(backendServerFileName))) {
                        template.setOutputEncoding("UTF-8");
                        // Rendering replaces any existing file of that name rather than appending
                        // to it.
                        template.process(dataMap, out);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TemplateException e) {
                e.printStackTrace();
            }
        }else{
            System.out.println("generatorBackendServer param list is null");
        }
    }

    /**
     * 后端调用端配置
     */
    public void generatorBackendClient( List<Map<String, String>> list ){
        // 后段配置文件夹
        String backendClientPath = "D:/lanvonix/backend/client";
        // 后端调用端配置文件名前缀
        String backendClientFilePrefix = "applicationContext-ref-";
        // 后端调用端配置模板文件名
        String backendClientTemplate = "applicationContext-ref-template.xml";

        // clientName is not read from the entry here; it is derived from projectName below.
        if( null != list && list.size() > 0 ){
            try {
                for( Map<String, String> paramMap : list ){
                    // 判断目标文件所在的目录是否存在
                    File descFile = new File( backendClientPath );
                    if ( !descFile.isDirectory() ) {
                        descFile.mkdirs();
                    }

                    // freemarker提供的填充数据
                    Map<String,Object> dataMap = new HashMap<>();
                    // 服务名 --- yxApplyCheckServer
                    String serverName = ( null != paramMap && null != paramMap.get("serverName") ) ? paramMap.get("serverName") : "xxxServer";
                    // xxx项目名 --- questions
                    String projectName = ( null != paramMap && null != paramMap.get("projectName") ) ? paramMap.get("projectName") : "xxx";

                    // com.lanvonix.{projectName}.services.{serverName}.service.{str2Camel(serverName)}Service
                    String interfaceName = "com.lanvonix." + projectName + ".services." + serverName + ".service." + StringUtil.str2Camel(serverName) + "Service";
                    // 服务bean名 --- yxApplyCheckServerService
                    String serviceName = serverName + "Service";
                    // 代理名 --- yxApplyCheckServerProxy
                    String proxyName = serverName + "Proxy";
                    // 后端调用者项目名 --- questionsRpcClient
                    String clientName = projectName + "RpcClient";

                    // The output file here is named after projectName, not serverName. So every
                    // entry sharing a projectName writes the same file, and the entry processed
                    // last decides its content. For example, projectName questions and serverName
                    // yxApplyCheckServer give applicationContext-ref-questions.xml with proxyName
                    // yxApplyCheckServerProxy and clientName questionsRpcClient.
                    dataMap.put("serviceName",serviceName);
                    dataMap.put("proxyName",proxyName);
                    dataMap.put("serverName",serverName);
                    dataMap.put("clientName",clientName);
                    dataMap.put("interfaceName",interfaceName);

                    // 配置文件名
                    String backendClientFileName = backendClientPath + File.separator + backendClientFilePrefix + projectName + ".xml";
                    /* ------------------------------------------------------------------------ */
                    Configuration configuration = new Configuration();
                    // 2.设置编码
                    configuration.setDefaultEncoding("UTF-8");
                    // 3.设置模板读取位置
                    configuration.setClassForTemplateLoading(this.getClass(), templatePath);
                    // 4.获取模板对象
                    Template template = configuration.getTemplate( backendClientTemplate );

                    // 5.将数据填充模板 并保存到文件中
                    try (Writer out = new FileWriter(new File(backendClientFileName))) {
                        template.setOutputEncoding("UTF-8");
                        // The template, configuration and writer are built anew for each entry, so
                        // nothing carries over between the files written.
                        template.process(dataMap, out);
                    }
                }
            } catch (IOException e) {
                // As in the other generators, only the stack trace is printed, and entries after
                // the failing one are skipped.
                e.printStackTrace();
            } catch (TemplateException e) {
                e.printStackTrace();
            }
        }else{
            System.out.println("generatorBackendClient param list is null");
        }
    }


    /**
     * 按confParams节点的第一个属性值分组读取配置
     * 外层Map中key 为 confParams 节点第一个属性的值
     */
    public Map<String, List<Map<String, String>>> reloadConfFile(){
        // Groups entries in the same way as in ReadXml, but confFile has no directory part. The
        // parser therefore looks for yxGeneratorConfig.xml relative to the process's working
        // directory, not on the classpath used for templates.
        Map<String, List<Map<String, String>>> resultMap = new HashMap<>();
        try {
            // 创建 DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both features are set before the builder is created so that it takes them over. A
            // parser that does not support one throws, and the method then returns an empty map.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // 创建 DocumentBuiler
            DocumentBuilder db = dbf.newDocumentBuilder();
            // 通过DocumentBuilder 的 parse 方法加载 XML 文档解析xml
            Document document = db.parse(confFile);
            // 获取所有confParams节点的集合
            NodeList contextList = document.getElementsByTagName("confParams");
            System.out.println("一共有 " + contextList.getLength() + " 项配置");

            // 遍历每项配置
            for(int i=0 ; i< contextList.getLength(); i++) {
                System.out.println("======================下面开始遍历第 "+ (i+1) +" 节点");

                // 来定位了context的属性
                Node confParam = contextList.item(i);
                // 获取节点property属性
                NamedNodeMap propertys = confParam.getAttributes();
                System.out.println("第  " + (i+1) + " 配置共有 " + propertys.getLength() + " 个属性");
                // 通过 item(0) 方法获取 confParams 节点的第一个属性
                Node property = propertys.item(0);
                // An element without attributes has no key and is skipped. The DOM leaves
                // NamedNodeMap order unspecified, so the key is predictable only with a single
                // attribute. main looks up only frontendClient, backendServer and backendClient,
                // so elements with other keys are read but never used.
                if( null != property ){
                    String nodePropertyValue = property.getNodeValue();
                    System.out.println("第 " + (i+1)+ " 个配置属性名称为：" + nodePropertyValue);
                    List<Map<String, String>> list = resultMap.get(nodePropertyValue);
                    if( null == list ){
                        list = new ArrayList<>();
                    }
                    // 获取节点confParams的子节点集合
                    NodeList childNodes = confParam.getChildNodes();
                    System.out.println("第 "+ (i+1) +" confParams共有 " + childNodes.getLength() + " 个子节点");

                    // 遍历confParams的子节点
                    Map<String, String> map = new HashMap<>();
                    // Only element children count; whitespace text between tags is ignored. Each
                    // child's full, untrimmed text content becomes the value, so template data
                    // carries any spaces around it.
                    for(int k=0; k < childNodes.getLength(); k++) {
                        // 区分元素的类型 -- 元素节点
                        if(childNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
                            // 获取了 confParams 的节点名
                            System.out.println("第 " + (k+1) + " 个节点" + "的节点名：" + childNodes.item(k).getNodeName());
                            // 获取了节点值
                            System.out.println("节点值是：" + childNodes.item(k).getTextContent());
                            map.put(childNodes.item(k).getNodeName(), childNodes.item(k).getTextContent());
                        }
                    }
                    list.add(map);
                    // For example, two elements keyed backendServer and one keyed backendClient
                    // give two lists, of sizes two and one, each in document order.
                    resultMap.put(nodePropertyValue, list);
                    System.out.println( "======================结束遍历第" + (i+1) );
                }else{
                    System.out.println("第 " + (i+1)+ " 个配置属性为null");
                }
            }
            return resultMap;
        } catch (Exception e) {
            // Any failure, such as a missing file, is printed and yields the map filled so far,
            // often empty. The generators then receive null and print their notice.
            e.printStackTrace();
        }
        return resultMap;
    }


}
