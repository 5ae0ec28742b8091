/*
 * Parses the generator's XML configuration from src/template/yxGeneratorConfig.xml with the JDK
 * DOM parser and turns each confParams element into string maps built from its child elements'
 * names and text. readConfFile merges all those children into one flat map. reloadConfFile keeps
 * one map per confParams element and groups them in lists keyed by the element's first attribute
 * value. Both methods parse the file on their own, share no state and print each step to standard
 * output. On an exception they print the stack trace and return whatever they had collected so
 * far.
 */
package com.lanvonix.generator.runner;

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
 * 读取xml配置工具类
 */
public class ReadXml {

    /**
     * Runs the grouped read only for its console output; the returned map is discarded.
     */
    public static void main(String[] args) {
        ReadXml readXml = new ReadXml();
        readXml.reloadConfFile();
    }

    /**
     * 读取配置文件中所有confParams子节点的值
     */
    public Map<String, String> readConfFile(){
        // One map is shared by all confParams elements, so a child name that appears under several
        // elements keeps only the text read last. For example, two elements that each hold
        // serverName leave just the second value.
        Map<String, String> map = new HashMap<>();
        try {
            // 创建 DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both features are set before newDocumentBuilder because a builder takes the
            // factory's settings when it is created. setFeature throws if the parser does not
            // support a feature, which ends in the catch below with an empty map.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // 创建 DocumentBuiler
            DocumentBuilder db = dbf.newDocumentBuilder();
            // 通过DocumentBuilder 的 parse 方法加载 XML 文档解析xml
            Document document = db.parse("src/template/yxGeneratorConfig.xml");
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
                // 遍历节点属性
                System.out.println("第  " + (i+1) + " 配置共有 " + propertys.getLength() + " 个属性");

                // The attribute loop only logs; attribute names and values never reach the
                // returned map.
                for(int j=0; j < propertys.getLength(); j++ ) {
                    // 通过 item(index) 方法获取 confParams 节点的某一个属性
                    Node property = propertys.item(j);
                    // 获取属性名
                    System.out.println("属性名：" + property.getNodeName());
                    // 获取属性值
                    System.out.println("属性值: " + property.getNodeValue());
                }

                // 获取节点confParams的子节点集合
                NodeList childNodes = confParam.getChildNodes();
                // getChildNodes also returns the whitespace text nodes between child tags, so this
                // count is higher than the number of child elements. The ELEMENT_NODE check below
                // filters them out.
                System.out.println("第 "+ (i+1) +" confParams共有 " + childNodes.getLength() + " 个子节点");

                // 遍历confParams的子节点
                for(int k=0; k < childNodes.getLength(); k++) {
                    // 区分元素的类型 -- 元素节点
                    if(childNodes.item(k).getNodeType() == Node.ELEMENT_NODE) {
                        // 获取了 confParams 的节点名
                        System.out.println("第 " + (k+1) + " 个节点" + "的节点名：" + childNodes.item(k).getNodeName());
                        // 获取了节点值
                        System.out.println("节点值是：" + childNodes.item(k).getTextContent());
                        // getTextContent joins all descendant text and trims nothing, so a value
                        // written on its own indented line keeps those spaces and newlines.
                        map.put(childNodes.item(k).getNodeName(), childNodes.item(k).getTextContent());
                    }
                }

                System.out.println( "======================结束遍历第 " + (i+1) + " 节点" );

            }
            return map;
        } catch (Exception e) {
            // Parse and I/O failures are swallowed here; the caller gets the map as far as it was
            // filled, possibly empty, but never null.
            e.printStackTrace();
        }
        return map;
    }


    /**
     * 按confParams节点的第一个属性值分组读取配置
     */
    public Map<String, List<Map<String, String>>> reloadConfFile(){
        // Each key is the first attribute value of a confParams element, and each value is the
        // list of maps for the elements sharing that key, in document order.
        Map<String, List<Map<String, String>>> resultMap = new HashMap<>();
        try {
            // 创建 DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // 禁止解析外部实体
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // 创建 DocumentBuiler
            DocumentBuilder db = dbf.newDocumentBuilder();
            // 通过DocumentBuilder 的 parse 方法加载 XML 文档解析xml
            Document document = db.parse("src/template/yxGeneratorConfig.xml");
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
                // An element with no attributes has no key and is skipped entirely. The DOM does
                // not fix the order inside a NamedNodeMap, so item(0) gives a predictable key only
                // when the element carries a single attribute.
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
                    // A fresh map is made per element, so equal child names under different
                    // elements do not overwrite each other, unlike in readConfFile; within one
                    // element a repeated child name still keeps the last text.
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
                    // Putting the list back is what stores a newly created list; for an existing
                    // key it replaces the list with itself. For example, elements keyed
                    // backendServer, frontendClient, backendServer yield two keys, with
                    // backendServer mapped to a list of two maps.
                    resultMap.put(nodePropertyValue, list);
                    System.out.println( "======================结束遍历第" + (i+1) );
                }else{
                    System.out.println("第 " + (i+1)+ " 个配置属性为null");
                }
            }
            return resultMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultMap;
    }


}
