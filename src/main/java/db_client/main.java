/*
 * A console client for a Firebird database over JDBC: it opens one connection, reads the user
 * table names from database metadata once at startup, then runs a numbered text menu read from
 * standard input. Choice 1 lists the cached table names and prints every row of a chosen table
 * through one shared Statement. Choice 2 reads a name, phone number and address and inserts them
 * into the person table with a parameterized statement. Choice 3 calls the CHECK_PAID stored
 * procedure, and choice 4 ends the loop and exits the process.
 */
package db_client;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Scanner;
import java.util.Vector;

public class main{
    
    public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException, UnsupportedEncodingException{
        Connection connect = null;
        Statement stmt = null;
        Scanner sc = new Scanner(System.in);
        // A 1-based position in vec_tab, where 0 means return to the main menu.
        int numb_table = 0;
        Vector <String> vec_tab = new Vector<String>();//вектор имен таблиц в базе данных
        String name_table = null;//переменная для сбора имён таблиц в запросе 
        // var starts at 0 so the menu loop runs at least once. It keeps the last valid choice
        // between iterations.
        int var = 0, tel, cnt_col = 0;
        String query,strPath,name,address;// - переменные для запросов и путей
        Class.forName("org.firebirdsql.jdbc.FBDriver").newInstance();
        strPath = "jdbc:firebirdsql://localhost/c:/db/as.fdb";
        
        Class.forName("org.firebirdsql.jdbc.FBDriver").newInstance();
	connect = DriverManager.getConnection(strPath,"SYSDBA","<password>");
         if (connect == null)
         {
             System.err.println("Could not connect to database.");
         }
     
        // This one Statement is reused for every table dump in choice 1.
        stmt = connect.createStatement();
        System.out.println("Подключение к БД успешно выполнено.");
        DatabaseMetaData metaData = connect.getMetaData();
        // With all-null arguments, getTables returns tables of every catalog, schema and type.
        // Column 3 of each row is TABLE_NAME.
        ResultSet res_tab =metaData.getTables(null, null, null, null);
        while(res_tab.next()){//сбор таблиц из системного каталога
            name_table = res_tab.getString(3);
            // Firebird system tables carry a dollar sign in their names, such as the RDB$ ones, so
            // skipping them leaves only user tables in the list.
            if(name_table.contains("$"))
                continue;
            vec_tab.add(name_table);//добавление в вектор
        }
        //меню ввода
        while(var!=4){
            System.out.println("-------------------------------------------");
            System.out.println("МЕНЮ:");
            System.out.println("1.Вывести список таблиц.");
            System.out.println("2.Добавить запись в таблицу person.");
            System.out.println("3.Выполнить хранимую процедуру CHECK_PAID.");
            System.out.println("4.Выход");
            System.out.println("Выберите пункт меню:");  
            try{    
                // If parsing fails, var keeps its previous value, which cannot be 4 because the
                // loop would already have ended, so the menu is shown again.
                var = Integer.parseInt(sc.nextLine());
            }
            catch(NumberFormatException e){
                System.err.println("Ошибка! Вводите только цифры.");
                continue;
            }
            // A value above 4 prints this error and then matches no branch below. Zero and
            // negative values match nothing and just redisplay the menu.
            if(var > 4)
                System.err.println("Ошибка! Пункт меню с таким номером отсутствует.");
            //пункт вывода всех таблиц
            if(var==1){
                System.out.println("Список таблиц:");
                // The printed number i maps to elementAt(i-1). For example, with 3 tables,
                // entering 2 selects elementAt(1).
                for(int i=1;i<=vec_tab.size();i++)
                    System.out.printf("%d. %s\n", i,vec_tab.elementAt(i-1));
                System.out.println("Введите номер таблицы для отображения ее содержимого или \n"
                        + "0 для возврата в основное меню:" );
                try{
                    numb_table = Integer.parseInt(sc.nextLine());
                }
                catch(NumberFormatException e){
                    System.err.println("Ошибка! Номер должен быть числом!");
                    continue;         
                }
                // Valid input is 0 through size. Zero passes this check and is handled on the next
                // line.
                if(numb_table > vec_tab.size() || numb_table < 0){
                    System.err.println("Ошибка! Таблица с таким номером отсутсвует.");
                    continue;
                }
                if(numb_table==0)
                    continue;
                System.out.println();
                // The table name comes from the metadata list cached at startup, not from free
                // user text.
                query = "SELECT * from "+vec_tab.elementAt(numb_table-1);//запрос на выборку всех полей таблицы
                ResultSet res = stmt.executeQuery(query);
                cnt_col = res.getMetaData().getColumnCount();//кол-во столбцов
                // JDBC column indices start at 1, so the loop covers 1 through cnt_col.
                for(int i=1;i<cnt_col+1;i++)//заголовки столбцов
                    System.out.print(res.getMetaData().getColumnName(i)+ "  |  ");
                while(res.next()){
                    System.out.println();
                    for(int i=1;i<cnt_col + 1;i++){
                        Object obj = res.getObject(i);
                        // A null column prints nothing, not even its separator.
                        if(obj !=null)
                            System.out.print(obj +"   \t   ");
                    }
                } 
                System.out.println();
            }
            //ввод данных с терминала в таблицу person
            if(var==2){
                if(connect == null){
                    System.err.println("Соединение с БД не установлено.");
                    continue;
                }
                System.out.println("Введите название имя пользователя.");
                name = sc.nextLine();
                // Names longer than 64 characters are rejected before any database work.
                if(name.length()>64){
                    System.err.println("Ошибка! Длина имени не должна превышать 30 символов.");
                    continue;
                }
                System.out.println("Введите номер телефона.");
                try{
                    // parseInt bounds tel to the int range, so numbers above 2147483647 or with
                    // non-digit characters land in the catch.
                    tel = Integer.parseInt(sc.nextLine());
                }
                catch(NumberFormatException e){
                    System.err.println("Ошибка! Номер не является числом или превышает 9 символов");
                    continue;
                }
                // Zero passes this check. Only negative numbers are rejected.
                if(tel<0){
                    System.err.println("Ошибка! Номер не может быть отрицательным.");
                    continue;
                }
                System.out.println("Введите адрес.");
                address = sc.nextLine();
                if(address.length()>64){
                    System.err.println("Ошибка! Длина адреса не должна превышать 30 символов.");
                    continue;
                }
                query = "insert into person (name,tel,adress) values (?,?,?)";
                // The parameters are bound by index in the column order of the insert: name, tel,
                // then address.
                PreparedStatement insert = connect.prepareStatement(query);
                insert.setString(1, name);
                insert.setInt(2, tel);
                insert.setString(3, address);
                // The statement is closed right after the update, so each insert uses a fresh
                // PreparedStatement.
                insert.executeUpdate();//вставка данных
                insert.close();
                System.out.println("Запись добавлена в таблицу.");
            }
            //пункт выполнения хранимой процедуры CHECK_PAID
            if(var==3){
                if(connect ==null){
                    System.err.println("Соединение с БД не установлено.");
                    continue;
                }
                System.out.println("Хранимая процедура меняет статус платных\n"
                        + "объявлений, у которых истёк срок публикации.");
                PreparedStatement pstmt;
                // This uses JDBC escape syntax for a procedure call, which the driver translates
                // into the database's own call form.
                query = "{call CHECK_paid}";//запрос для назначения хранимой процедуры пременной
                pstmt = connect.prepareStatement(query);
                // execute is used instead of executeQuery, so no result set is required from the
                // procedure.
                pstmt.execute();
                System.out.println("\nХранимая процедура CHECK_PAID выполнена.");
                pstmt.close();
            }
            if(var==4)
                System.out.println("Выход (exit)");
        }
        // Reached only after choice 4 ends the loop. The connection is not closed explicitly
        // before the process exits.
        System.exit(0);
    }
    
}
